/*
 * Holds one check or uncheck made on the widget as a data class whose fields all have defaults.
 * The actionType string sets the derived type, and the two factories fill in different fields. A
 * step check copies its ids from a RoutineWidgetStep and uses isCheck. A finish check leaves the
 * step fields empty and uses isDone.
 */
package com.dranoto.fms.ui.widgets.skincare_routine_widget

import model.WidgetCheckType

/**
 * Data class representing a pending check/uncheck action from the widget.
 */
data class PendingWidgetCheck(
    val routineId: String = "",
    val stepTypeId: String = "",
    val date: String = "",
    /** One of: "step", "finish" */
    val actionType: String = "step",
    val stepId: String = "",
    val stepItemId: String = "",
    val productId: String = "",
    val isExtraDayStep: Boolean = false,
    /** true = check (mark done), false = uncheck */
    val isCheck: Boolean = true,
    val isDone: Boolean? = null,
) {
    /**
     * Only the exact string "finish" gives FINISH; "step", "" or any other value gives STEP.
     */
    val type: WidgetCheckType
        get() =
            when (actionType) {
                "finish" -> WidgetCheckType.FINISH
                else -> WidgetCheckType.STEP
            }

    companion object {
        /**
         * isDone stays null for step checks.
         */
        fun createStepCheck(
            routineId: String,
            stepTypeId: String,
            date: String,
            step: RoutineWidgetStep,
            isCheck: Boolean,
        ) = PendingWidgetCheck(
            routineId = routineId,
            stepTypeId = stepTypeId,
            date = date,
            actionType = "step",
            stepId = step.stepId,
            stepItemId = step.stepItemId,
            productId = step.productId,
            isExtraDayStep = step.isExtraDayStep,
            isCheck = isCheck,
        )

        /**
         * stepId, stepItemId and productId stay "", and isCheck keeps its default of true, so only
         * isDone carries the result.
         */
        fun createFinishCheck(
            routineId: String,
            stepTypeId: String,
            date: String,
            isDone: Boolean,
        ) = PendingWidgetCheck(
            routineId = routineId,
            stepTypeId = stepTypeId,
            date = date,
            actionType = "finish",
            isDone = isDone,
        )
    }
}
