/*
 * Large 4x2 variant of the routine widget, which only overrides the layout configuration.
 */
package com.dranoto.fms.ui.widgets.skincare_routine_widget

import widgetconfig.LayoutConfig
import widgetconfig.Layouts4x2

class SkincareRoutineLarge4x2WidgetProvider : SkincareRoutineWidgetProvider() {
    override val layout: LayoutConfig = Layouts4x2.large4x2
}
