/*
 * Handles Glance widget button clicks by reading three typed parameters and passing them to
 * RoutineWidgetActionHandler.handleAction. Buttons must set them with the keys in the companion.
 */
package com.dranoto.fms.ui.widgets.skincare_routine_widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback

/**
 * ActionCallback used by Glance widget buttons to handle actions.
 */
class RoutineWidgetActionCallback : ActionCallback {
    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters,
    ) {
        // With no action string, the click is ignored and the handler is never called.
        val action = parameters[ACTION_KEY] ?: return
        // offset and stepItemId are optional and reach the handler as null when absent.
        val offset = parameters[OFFSET_KEY]
        val stepItemId = parameters[STEP_ITEM_ID_KEY]

        RoutineWidgetActionHandler.handleAction(context, action, offset, stepItemId)
    }

    companion object {
        /**
         * These name strings are what the buttons and this callback have in common.
         */
        val ACTION_KEY = ActionParameters.Key<String>("routine_widget_action")
        val OFFSET_KEY = ActionParameters.Key<Int>("routine_widget_offset")
        val STEP_ITEM_ID_KEY = ActionParameters.Key<String>("routine_widget_step_item_id")
    }
}
