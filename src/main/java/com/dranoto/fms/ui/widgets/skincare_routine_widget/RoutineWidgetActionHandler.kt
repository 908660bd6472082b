/*
 * Keeps the routine widget's state in the shared preferences: the days list and the pending-check
 * queue under Dart-side keys, and the shown date under the widget prefix. handleAction loads the
 * days, picks the shown day, and toggles a step or the finish flag on that loaded copy. It then
 * writes the whole list back together with the queue extended by the new check. Navigation only
 * moves the shown date. Each handled action ends in sendUpdate, so the redraw reads the stored
 * state again.
 */
package com.dranoto.fms.ui.widgets.skincare_routine_widget

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import prefs.PrefsHelper
import prefs.PrefsHelper.WIDGET_KEY_PREFIX
import java.time.LocalDate

/**
 * Runs the routine widget's button actions on the routine days that the app stored, queues the checks
 * for the app to send and redraws the routine widgets.
 */
object RoutineWidgetActionHandler {
    const val ACTION_STEP = "step"
    const val ACTION_FINISH = "finish"
    const val ACTION_NAVIGATE = "navigate"

    private const val DAYS_KEY = "flutter.routineWidgetDays"
    private const val PENDING_CHECKS_KEY = "flutter.routineWidgetPendingChecks"
    private const val SHOWN_DATE_KEY = "${WIDGET_KEY_PREFIX}routineShownDate"
    private val gson = Gson()

    fun handleAction(context: Context, action: String, offset: Int?, stepItemId: String?) {
        val days = loadDays(context)
        val shownIndex = shownDayIndex(context, days)
        // With no stored days, getOrNull gives null and the action returns without writing or
        // redrawing.
        val day = days.getOrNull(shownIndex) ?: return
        val preferences = PrefsHelper.getPreferences(context)
        val check = when (action) {
            ACTION_STEP -> {
                // A null or unknown stepItemId also returns without writing or redrawing.
                val step = day.steps.firstOrNull { it.stepItemId == stepItemId } ?: return
                // This toggles rather than sets, so a second tap undoes the first, and the check
                // records the new state.
                step.isChecked = !step.isChecked
                PendingWidgetCheck.createStepCheck(day.routineId, day.stepTypeId, day.date, step, step.isChecked)
            }
            ACTION_FINISH -> {
                // A second tap also undoes the finish flag, and the queued check carries the
                // flag's new value.
                day.isFinished = !day.isFinished
                PendingWidgetCheck.createFinishCheck(day.routineId, day.stepTypeId, day.date, day.isFinished)
            }
            ACTION_NAVIGATE -> {
                // The result is clamped to the stored days: with three days shown at index 1, an
                // offset of 5 gives 2, and from index 0 an offset of -1 stays at 0. A null offset
                // keeps the current day.
                val index = (shownIndex + (offset ?: 0)).coerceIn(0, days.lastIndex)
                preferences.edit().putString(SHOWN_DATE_KEY, days[index].date).commit()
                null
            }
            else -> return
        }
        // Only step and finish produce a check. The days and the queue are written in one commit,
        // and the queue is the stored list plus this check, so each toggle adds one entry.
        if (check != null) {
            preferences.edit()
                .putString(DAYS_KEY, gson.toJson(days))
                .putString(PENDING_CHECKS_KEY, gson.toJson(pendingChecks(context) + check))
                .commit()
        }
        SkincareRoutineWidgetProvider.sendUpdate(context)
    }

    fun loadDays(context: Context): List<RoutineWidgetData> {
        val json = PrefsHelper.getPreferences(context).getString(DAYS_KEY, null) ?: return emptyList()
        // The TypeToken keeps the element type, so Gson builds RoutineWidgetData items instead of
        // maps.
        return gson.fromJson(json, object : TypeToken<List<RoutineWidgetData>>() {}.type)
    }

    fun pendingChecks(context: Context): List<PendingWidgetCheck> {
        val json = PrefsHelper.getPreferences(context).getString(PENDING_CHECKS_KEY, null) ?: return emptyList()
        return gson.fromJson(json, object : TypeToken<List<PendingWidgetCheck>>() {}.type)
    }

    /** The day last navigated to, else today's, else the first. */
    fun shownDayIndex(context: Context, days: List<RoutineWidgetData>): Int {
        val shownDate = PrefsHelper.getPreferences(context).getString(SHOWN_DATE_KEY, null)
        val index = days.indexOfFirst { it.date == shownDate }
        // If the stored date is not among the days, today's ISO date, such as "2026-12-16", is
        // matched. If neither is found, -1 is coerced to the first day.
        return if (index >= 0) index else days.indexOfFirst { it.date == LocalDate.now().toString() }.coerceAtLeast(0)
    }

    /** The first stored day is the past boundary, the last the future one. */
    fun boundaryOf(index: Int, lastIndex: Int): RoutineWidgetBoundaryState? = when (index) {
        0 -> RoutineWidgetBoundaryState.past
        lastIndex -> RoutineWidgetBoundaryState.future
        else -> null
    }
}
