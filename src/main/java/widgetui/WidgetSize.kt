package widgetui

/** The product expiry widget's layouts: one product per page, or a list. */
enum class WidgetSize {
    Small,
    Normal,
}
