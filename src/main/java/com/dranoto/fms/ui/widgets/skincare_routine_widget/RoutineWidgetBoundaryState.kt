/*
 * Two boundary states, past and future, with lowercase constant names.
 */
package com.dranoto.fms.ui.widgets.skincare_routine_widget

enum class RoutineWidgetBoundaryState {
    past,
    future,
}
