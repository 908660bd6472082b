/*
 * Four repeat patterns, including one combining weekly and monthly repetition.
 */
package app.recurrence;

public enum RepeatPattern {
    WEEKLY, MONTHLY, WEEKLY_AND_MONTHLY,
    YEARLY
}
