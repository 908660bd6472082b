/*
 * Draws the routine widget with Glance from the stored routine days. Each composition reloads the
 * days, picks the shown day, and renders navigation buttons, step rows and a finish button. Their
 * clicks run RoutineWidgetActionCallback with an action key and its parameters. The handler then
 * changes the preferences and bumps the redraw counter, which composes this content again. The
 * LayoutConfig given by each receiver caps the listed steps and sets the title size.
 */
package com.dranoto.fms.ui.widgets.skincare_routine_widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.glance.Button
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.LocalContext
import androidx.glance.action.actionParametersOf
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import com.dranoto.app.R
import com.dranoto.fms.ui.widgets.skincare_routine_widget.RoutineWidgetActionCallback.Companion.ACTION_KEY
import com.dranoto.fms.ui.widgets.skincare_routine_widget.RoutineWidgetActionCallback.Companion.OFFSET_KEY
import com.dranoto.fms.ui.widgets.skincare_routine_widget.RoutineWidgetActionCallback.Companion.STEP_ITEM_ID_KEY
import com.dranoto.fms.ui.widgets.skincare_routine_widget.RoutineWidgetActionHandler.ACTION_FINISH
import com.dranoto.fms.ui.widgets.skincare_routine_widget.RoutineWidgetActionHandler.ACTION_NAVIGATE
import com.dranoto.fms.ui.widgets.skincare_routine_widget.RoutineWidgetActionHandler.ACTION_STEP
import widgetconfig.LayoutConfig

/** The routine of the shown day: name, step type, date, numbered steps and the finished state. */
class SkincareRoutineWidget(private val layout: LayoutConfig) : GlanceAppWidget() {
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // The layout stays fixed for the session, since each receiver builds the widget with its
        // own LayoutConfig.
        provideContent { RoutineContent(layout) }
    }
}

@Composable
private fun RoutineContent(layout: LayoutConfig) {
    val context = LocalContext.current
    // Read so that every redraw composes the widget again with the stored days.
    SkincareRoutineWidgetProvider.redraws.collectAsState().value
    // The days are loaded from the preferences on every composition, so any change stored by the
    // handler shows on the next redraw.
    val days = RoutineWidgetActionHandler.loadDays(context)
    val index = RoutineWidgetActionHandler.shownDayIndex(context, days)
    val day = days.getOrNull(index)
    Column(GlanceModifier.fillMaxSize().background(Color.White).padding(8.dp)) {
        // With no stored days, only the no-routine text shows, and return@Column leaves the
        // column's content early.
        if (day == null) {
            Text(context.getString(R.string.routine_widget_no_routine))
            return@Column
        }
        // At index 0 the back button is disabled, and at the last index the forward one is. With a
        // single day only back is disabled, and forward clamps back to the same day.
        val boundary = RoutineWidgetActionHandler.boundaryOf(index, days.lastIndex)
        Row {
            Button("<", navigate(-1), enabled = boundary != RoutineWidgetBoundaryState.past)
            Text(day.date, GlanceModifier.padding(horizontal = 8.dp))
            Button(">", navigate(1), enabled = boundary != RoutineWidgetBoundaryState.future)
        }
        Text(day.routineName, style = TextStyle(fontSize = layout.titleFontSize, fontWeight = FontWeight.Bold))
        Text(day.stepTypeName)
        // The large layout lists up to 8 steps and the 4x2 one up to 3. Numbering passes i + 1, so
        // steps count from 1, and steps past the cap get no row to tap.
        day.steps.take(layout.maxSteps).forEachIndexed { i, step ->
            Text(
                (if (step.isChecked) "[x] " else "[ ] ") + step.displayText(i + 1),
                GlanceModifier.clickable(
                    actionRunCallback<RoutineWidgetActionCallback>(
                        actionParametersOf(ACTION_KEY to ACTION_STEP, STEP_ITEM_ID_KEY to step.stepItemId)
                    )
                )
            )
        }
        // The label shows the day's current state, and a click toggles it through the finish
        // action.
        Button(
            context.getString(if (day.isFinished) R.string.routine_widget_finished else R.string.routine_widget_finish),
            actionRunCallback<RoutineWidgetActionCallback>(actionParametersOf(ACTION_KEY to ACTION_FINISH))
        )
    }
}

/**
 * The offset is added to the shown day's index, and the handler clamps the result to the stored
 * days.
 */
private fun navigate(offset: Int) =
    actionRunCallback<RoutineWidgetActionCallback>(actionParametersOf(ACTION_KEY to ACTION_NAVIGATE, OFFSET_KEY to offset))
