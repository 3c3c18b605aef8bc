package daltetec.licensing.volumelic;

/**
 * How a volume license's tokens recur: on a fixed day of the calendar (day and 0-based month of
 * the Recurrence) or every X days, months or years (periodType and period of the Recurrence).
 */
public enum RecurrenceType {
    CALENDAR_DAY, EVERY_X
}
