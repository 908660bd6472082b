/*
 * Reads and writes the expiry widget's entries in the shared preferences file. Keys written by the
 * Dart side are only read here. The last update time and each widget's size are written under the
 * widget key prefix, so PrefsHelper.clearPrefs removes them.
 */
package app.widget.expire

import android.content.SharedPreferences
import prefs.PrefsHelper.WIDGET_KEY_PREFIX
import widgetui.WidgetSize

/** The expiry widget's keys in the app's preferences. */
object WidgetPrefs {
    /** The product list JSON that the app stored, or null before it stored any. */
    fun getStoredValue(preferences: SharedPreferences): String? = preferences.getString("flutter.expiringProducts", null)

    fun getRefreshTime(preferences: SharedPreferences): String? = preferences.getString("flutter.productsRefreshTime", null)

    fun getLang(preferences: SharedPreferences): String? = preferences.getString("flutter.lang", null)

    /**
     * This is 0 when never written, which reads as the epoch.
     */
    fun getLastUpdateTime(preferences: SharedPreferences): Long = preferences.getLong(LAST_UPDATE_TIME_KEY, 0)

    fun setLastUpdateTime(preferences: SharedPreferences, time: Long) {
        preferences.edit().putLong(LAST_UPDATE_TIME_KEY, time).apply()
    }

    /**
     * An absent key gives null. A stored name that matches no WidgetSize constant makes valueOf
     * throw IllegalArgumentException.
     */
    fun getWidgetSize(preferences: SharedPreferences, widgetId: Int): WidgetSize? =
        preferences.getString("${WIDGET_SIZE_KEY}$widgetId", null)?.let(WidgetSize::valueOf)

    /**
     * The size is kept per widget as the constant's name, so widget 7 stores "Small" under the
     * size key followed by 7.
     */
    fun setWidgetSize(preferences: SharedPreferences, widgetId: Int, widgetSize: WidgetSize) {
        preferences.edit().putString("${WIDGET_SIZE_KEY}$widgetId", widgetSize.name).apply()
    }

    private const val LAST_UPDATE_TIME_KEY = "${WIDGET_KEY_PREFIX}lastUpdateTime"
    private const val WIDGET_SIZE_KEY = "${WIDGET_KEY_PREFIX}size."
}
