package daltetec.audit.license;

import java.util.Map;

/**
 * Represents an entry in the audit log for the header portion
 */
public class HeaderEntry {

    public String macAddress;
    public String[] columnNames;
    /**
     * Each map is keyed by LicenseAttribute ids: serial, max concurrent users, valid-through.
     */
    public Map<String, String>[] licenses;

    public HeaderEntry() {
   
    }
    
    public HeaderEntry(String mac, String[] colNames, Map<String, String>[] lics) {
    	macAddress = mac;
    	columnNames = colNames;
    	licenses = lics;
    }
}
