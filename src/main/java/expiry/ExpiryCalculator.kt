package expiry

import android.content.Context
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import java.util.Calendar
import java.util.Date

object ExpiryCalculator {
    fun getCalendar(context: Context): Calendar = Calendar.getInstance(context.resources.configuration.locales[0])

    /** The time stored as the last update. */
    fun getCalendarForUpdate(context: Context): Calendar = getCalendar(context)

    fun toCalendar(date: Date): Calendar = Calendar.getInstance().apply { time = date }

    /** ISO-8601 instant text, such as "2026-12-16T19:00:00Z"; none stored reads as the epoch. */
    fun parseDate(text: String?): Date = if (text == null) Date(0) else Date.from(Instant.parse(text))

    fun getZonedTimeOf(date: Date): ZonedDateTime = date.toInstant().atZone(ZoneId.systemDefault())

    /** Calendar days from today to [date]: 0 today, negative once past. */
    fun getDaysLeft(date: ZonedDateTime, context: Context): Int {
        val today = getCalendar(context).toInstant().atZone(date.zone).toLocalDate()
        return ChronoUnit.DAYS.between(today, date.toLocalDate()).toInt()
    }

    fun getDateFormat(date: Date, context: Context): String =
        android.text.format.DateFormat.getMediumDateFormat(context).format(date)
}
