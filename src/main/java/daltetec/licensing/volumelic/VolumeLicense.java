/*
 * Describes a volume license: its feature, token count, dates, priority, license key and
 * recurrence. Instances are built with the nested Builder, which stamps the creation time and
 * fills a Recurrence from the chosen type. They are turned to and from JSON arrays with the shared
 * Genson instance, which reads and writes the private fields directly.
 */
package daltetec.licensing.volumelic;

import com.owlike.genson.Genson;
import com.owlike.genson.GensonBuilder;
import com.owlike.genson.reflect.VisibilityFilter;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

import scanclient.model.AbstractUuidEntity;

/**
 * DTO representing a volume license
 */
public class VolumeLicense extends AbstractUuidEntity implements Serializable {

    /**
     * Set up to skip getters and setters and use private fields instead, to write dates as numeric
     * timestamps and to allow private constructors; so deserialization does not run
     * Recurrence.setPeriodType's check.
     */
    public static final Genson genson = new GensonBuilder()
            .useMethods(false)
            .useFields(true, VisibilityFilter.PRIVATE)
            .useDateAsTimestamp(true)
            .setConstructorFilter(VisibilityFilter.PRIVATE)
            .create();


    private String description = "";
    private Date createDate;
    private Date obsoleteDate;
    private Date expirationDate;
    private FeatureType featureType;
    private long numberOfTokens;

    private String licenseKey;
    private Recurrence recurrence;
    private int consumptionPriority;

    public String getDescription() {
        return description;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public Date getObsoleteDate() {
        return obsoleteDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public FeatureType getFeatureType() {
        return featureType;
    }

    public long getNumberOfTokens() {
        return numberOfTokens;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public Recurrence getRecurrence() {
        return recurrence;
    }

    public int getConsumptionPriority() {
        return consumptionPriority;
    }

    /**
     * Values can be set in any order; onDayOfCalendarMonth and the everyX methods share the two
     * recurrence slots, so the last of those calls wins.
     */
    public static class Builder {
        private String description;
        private Date obsolete;
        private Date expiration;
        private FeatureType featureType;
        private long tokens;
        private String licenseKey;
        private int priority;
        private RecurrenceType recurrenceType;
        // the meaning of these values depends on the recurrence type
        private int recurrenceValueA;
        private int recurrenceValueB;

        public Builder withDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder obsoleteAt(Date obsolete) {
            this.obsolete = obsolete;
            return this;
        }

        public Builder forFeature(FeatureType featureType) {
            this.featureType = featureType;
            return this;
        }

        public Builder tokens(long tokens) {
            this.tokens = tokens;
            return this;
        }

        public Builder forLicense(String licenseKey) {
            this.licenseKey = licenseKey;
            return this;
        }

        public Builder withPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder recurring(RecurrenceType recurrenceType) {
            this.recurrenceType = recurrenceType;
            return this;
        }

        /**
         * The month is stored as given; Recurrence.toString prints it plus one, so 0 stands for
         * the first month.
         */
        public Builder onDayOfCalendarMonth(int day, int month) {
            this.recurrenceValueA = day;
            this.recurrenceValueB = month;
            return this;
        }

        /**
         * The first slot gets the period-type code and the second the count; for example
         * everyXMonths(3) stores 2 and 3.
         */
        public Builder everyXDays(int x) {
            this.recurrenceValueA = Recurrence.PERIOD_TYPE_DAY;
            this.recurrenceValueB = x;
            return this;
        }

        public Builder everyXMonths(int x) {
            this.recurrenceValueA = Recurrence.PERIOD_TYPE_MONTH;
            this.recurrenceValueB = x;
            return this;
        }

        public Builder everyXYears(int x) {
            this.recurrenceValueA = Recurrence.PERIOD_TYPE_YEAR;
            this.recurrenceValueB = x;
            return this;
        }

        public Builder expiring(Date expiration) {
            this.expiration = expiration;
            return this;
        }

        /**
         * Each call makes a new license with its own creation time, so reusing one builder gives
         * distinct dates.
         */
        public VolumeLicense create() {
            VolumeLicense vl = new VolumeLicense();

            vl.description = this.description;
            vl.createDate = new Date();
            vl.obsoleteDate = this.obsolete;
            vl.licenseKey = this.licenseKey;
            vl.featureType = this.featureType;
            vl.numberOfTokens = this.tokens;
            vl.consumptionPriority = this.priority;
            vl.expirationDate = this.expiration;
            // A Recurrence is always attached, even when no recurrence type was chosen; it then
            // holds only that type, which may be null.
            Recurrence r = new Recurrence();
            r.setType(this.recurrenceType);
            vl.recurrence = r;
            if (this.recurrenceType == RecurrenceType.CALENDAR_DAY) {
                r.setDay(recurrenceValueA);
                r.setMonth(recurrenceValueB);
            }
            // setPeriodType throws IllegalArgumentException when the first slot is not 1, 2 or 6,
            // for example recurring(EVERY_X) with no everyX call (slot 0) or with
            // onDayOfCalendarMonth(15, 3) as the last call.
            if (this.recurrenceType == RecurrenceType.EVERY_X) {
                r.setPeriodType(recurrenceValueA);
                r.setPeriod(recurrenceValueB);
            }
            return vl;
        }
    }

    @Override
    public String toString() {
        // licenseKey is left out of this text.
        return "VolumeLicense{" +
                "uid=" + getUuid() +
                ", description=" + description +
                ", createDate=" + createDate +
                ", obsoleteDate=" + obsoleteDate +
                ", expirationDate=" + expirationDate +
                ", featureType=" + featureType +
                ", numberOfTokens=" + numberOfTokens +
                ", consumptionPriority=" + consumptionPriority +
                ", recurrence=" + recurrence.toString() +
                "} ";
    }

    /**
     * Reads a JSON array into licenses, with dates taken as timestamps, as the shared instance is
     * set up.
     */
    public static VolumeLicense[] deserialize(final String json){
        return genson.deserialize(json, VolumeLicense[].class);
    }

    public static String serialize(final VolumeLicense[] array){
        return genson.serialize(array);
    }

    /**
     * Gives the same JSON array form as the array overload, so the output can be read back with
     * deserialize.
     */
    public static String serialize(final Collection<VolumeLicense> collection){
        return genson.serialize(collection);
    }

}
