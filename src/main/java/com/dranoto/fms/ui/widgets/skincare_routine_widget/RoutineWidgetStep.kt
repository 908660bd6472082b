/*
 * Describes one step row of a routine widget and builds its numbered label from the trimmed step,
 * product and company names.
 */
package com.dranoto.fms.ui.widgets.skincare_routine_widget

data class RoutineWidgetStep(
    val stepItemId: String = "",
    val stepId: String = "",
    val productId: String = "",
    val stepName: String = "",
    val productName: String = "",
    val productCompany: String = "",
    val imageUrl: String = "",
    var isChecked: Boolean = false,
    val isBreak: Boolean = false,
    val isExtraDayStep: Boolean = false
) {
    val formattedStepName: String
        get() = stepName.trim()

    val formattedProductName: String
        get() = productName.trim()

    val formattedProductCompany: String
        get() = productCompany.trim()

    val formattedProductLine: String
        get() {
            // When both the product name and the company are blank, the first branch returns the
            // empty company, so the product line is empty.
            return when {
                formattedProductName.isEmpty() -> formattedProductCompany
                formattedProductCompany.isEmpty() -> formattedProductName
                else -> "$formattedProductName, $formattedProductCompany"
            }
        }

    /**
     * Blank parts are dropped before joining, so no stray spaces appear; for example, step
     * "Toner", product "Rose" and company "" at index 2 give "2. Toner Rose".
     */
    fun displayText(index: Int): String {
        val segments = listOf(
            formattedStepName,
            formattedProductLine
        ).filter { it.isNotEmpty() }

        val content = segments.joinToString(" ")

        // With no text left, only the number remains, as in "3.".
        return if (content.isEmpty()) {
            "$index."
        } else {
            "$index. $content"
        }
    }
}
