/*
 * Holds how a volume license recurs: either on a given day and month, or every period units, where
 * the unit is a year, month or day code. Setters return this so they can be chained, as
 * VolumeLicense.Builder.create does, and toString prints only the fields that fit the type.
 */
package daltetec.licensing.volumelic;

/**
 * Recurrence specification for a license
 */
public class Recurrence {
    private RecurrenceType type;
    private int day;
    private int month;

    /**
     * Only 1, 2 or 6 pass setPeriodType; a new instance keeps 0 until the setter is called.
     */
    private int periodType;
    // different values for type:
    public static final int PERIOD_TYPE_YEAR = 1;
    public static final int PERIOD_TYPE_MONTH = 2;

    public static final int PERIOD_TYPE_DAY = 6;
    private int period;

    public RecurrenceType getType() {
        return type;
    }

    public Recurrence setType(RecurrenceType type) {
        this.type = type;
        return this;
    }

    public int getDay() {
        return day;
    }

    public Recurrence setDay(int day) {
        this.day = day;
        return this;
    }

    public int getMonth() {
        return month;
    }

    public Recurrence setMonth(int month) {
        this.month = month;
        return this;
    }

    public int getPeriodType() {
        return periodType;
    }

    public Recurrence setPeriodType(int periodType) {
        if (periodType != PERIOD_TYPE_YEAR && periodType != PERIOD_TYPE_MONTH && periodType != PERIOD_TYPE_DAY) {
            throw new IllegalArgumentException("Provided periodType does not match the possible values.");
        }
        this.periodType = periodType;
        return this;
    }

    public int getPeriod() {
        return period;
    }

    public Recurrence setPeriod(int period) {
        this.period = period;
        return this;
    }


    @Override
    public String toString() {
        if (type == RecurrenceType.EVERY_X) {
            // Any code other than 1 or 2, including the unset 0, prints as DAY.
            String periodName = 1 == periodType ? "YEAR" : 2 == periodType ? "MONTH" : "DAY";
            return "Recurrence{" +
                    "type=" + type +
                    ", periodType=" + periodName +
                    ", period=" + period + '}';
        } else {
            // This branch covers every type other than EVERY_X, including a null type; a stored
            // month of 11 prints as 12.
            return "Recurrence{" +
                    "type=" + type +
                    ", day=" + day +
                    ", month=" + (month + 1) + // month is 0 indexed
                    '}';
        }
    }
}
