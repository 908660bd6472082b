/*
 * Reads and writes the widget extras on intents. getWidgetId returns null when no id extra is
 * present, rather than the invalid-id default, so callers can tell a missing id apart.
 */
package widgetutil

import android.appwidget.AppWidgetManager
import android.content.Intent

object IntentExtras {
    fun getWidgetId(intent: Intent): Int? =
        if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        } else {
            null
        }

    fun setWidgetId(intent: Intent, widgetId: Int) {
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
    }

    fun setFromWidget(intent: Intent) {
        intent.putExtra("fromWidget", true)
    }

    fun putUpdateFlag(intent: Intent) {
        intent.putExtra("update", true)
    }
}
