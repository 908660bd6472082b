package com.dranoto.fms.ui.widgets.skincare_routine_widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import kotlinx.coroutines.flow.MutableStateFlow
import widgetconfig.LayoutConfig

/**
 * The routine widget's receivers; each size gives its [layout].
 */
abstract class SkincareRoutineWidgetProvider : GlanceAppWidgetReceiver() {
    abstract val layout: LayoutConfig

    override val glanceAppWidget: GlanceAppWidget get() = SkincareRoutineWidget(layout)

    companion object {
        /** Counts redraws; a running widget session composes again when it changes. */
        val redraws = MutableStateFlow(0)

        /** Redraws every placed routine widget, each with its own layout. */
        fun sendUpdate(context: Context) {
            redraws.value++
            val manager = AppWidgetManager.getInstance(context)
            listOf(SkincareRoutineLargeWidgetProvider::class.java, SkincareRoutineLarge4x2WidgetProvider::class.java).forEach {
                val ids = manager.getAppWidgetIds(ComponentName(context, it))
                if (ids.isNotEmpty()) {
                    context.sendBroadcast(
                        Intent(context, it)
                            .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
                    )
                }
            }
        }
    }
}
