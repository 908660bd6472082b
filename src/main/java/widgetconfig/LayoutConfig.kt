/*
 * Gives each routine widget size its step cap and title size: the large layout lists up to 8 steps
 * and the 4x2 one up to 3.
 */
package widgetconfig

import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/** What tells the routine widget's layouts apart. */
class LayoutConfig(val maxSteps: Int, val titleFontSize: TextUnit)

object LayoutsLarge {
    val large = LayoutConfig(maxSteps = 8, titleFontSize = 18.sp)
}

object Layouts4x2 {
    val large4x2 = LayoutConfig(maxSteps = 3, titleFontSize = 16.sp)
}
