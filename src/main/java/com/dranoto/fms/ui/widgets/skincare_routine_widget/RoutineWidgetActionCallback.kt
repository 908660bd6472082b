package com.dranoto.fms.ui.widgets.skincare_routine_widget

import android.content.Context
import q7.u_2
import r7.d_2

/**
 * ActionCallback used by Glance widget buttons to handle actions.
 */
class RoutineWidgetActionCallback : t7.a_2 {
    override suspend fun a(
        context: Context,
        glanceId: u_2,
        parameters: d_2,
    ) {
        // A click without an action is ignored. Offset and step item id may be null and are passed
        // on as they are.
        val action = parameters.b(ACTION_KEY) ?: return
        val offset = parameters.b(OFFSET_KEY)
        val stepItemId = parameters.b(STEP_ITEM_ID_KEY)

        RoutineWidgetActionHandler.handleAction(context, action, offset, stepItemId)
    }

    companion object {
        /**
         * These key names must match the ones used when the button parameters are built.
         */
        val ACTION_KEY = d_2.a_2<String>("routine_widget_action")
        val OFFSET_KEY = d_2.a_2<Int>("routine_widget_offset")
        val STEP_ITEM_ID_KEY = d_2.a_2<String>("routine_widget_step_item_id")
    }
}
