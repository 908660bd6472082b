/*
 * Large variant of the routine widget, which only swaps in its own layout configuration.
 */
package com.dranoto.fms.ui.widgets.skincare_routine_widget

import widgetconfig.LayoutConfig
import widgetconfig.LayoutsLarge

class SkincareRoutineLargeWidgetProvider : SkincareRoutineWidgetProvider() {
    override val layout: LayoutConfig = LayoutsLarge.large
}
