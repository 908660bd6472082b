/*
 * Seven recurrence frequencies, declared from yearly down to secondly granularity.
 */
package app.recurrence;

public enum Frequency { YEARLY {}, MONTHLY {}, WEEKLY {}, DAILY {}, HOURLY {}, MINUTELY {}, SECONDLY {}}
