/*
 * Holds one routine's widget snapshot: routine and step-type identity, a date, a finished flag and
 * its mutable steps.
 */
package com.dranoto.fms.ui.widgets.skincare_routine_widget

data class RoutineWidgetData(
    val routineId: String = "",
    val routineName: String = "",
    val stepTypeId: String = "",
    val stepTypeCode: String = "",
    val stepTypeName: String = "",
    val date: String = "",
    var isFinished: Boolean = false,
    var steps: List<RoutineWidgetStep> = listOf(),
)
