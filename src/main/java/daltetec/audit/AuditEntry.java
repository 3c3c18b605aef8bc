package daltetec.audit;

import java.util.Date;

/**
 * Record representing an audit log entry, containing the entry timestamp, and the actual information text
 */
public class AuditEntry implements Comparable<AuditEntry> {

    /**
     * The entry timestamp
     */
    public final Date timestamp;

    /**
     * The actual information/message text of the log entry
     */
    public final String info;

    /**
     * AuditEntry constructor
     * @param date the entry timestamp
     * @param msg the audit information/message text
     */
    public AuditEntry(Date date, String msg) {
        this.timestamp = date;
        this.info = msg;
    }

    @Override
    public int compareTo(AuditEntry o) {
        // Orders by timestamp in milliseconds only, so entries at the same instant compare equal
        // whatever their info; timestamp must be non-null.
        return Long.compare(this.timestamp.getTime(), o.timestamp.getTime());
    }
}
