package model

/** What a queued widget check marks: one step, or the whole routine of the day. */
enum class WidgetCheckType {
    STEP,
    FINISH,
}
