package daltetec.audit.examples;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import daltetec.audit.Auditor;
import daltetec.audit.license.HeaderEntry;
import daltetec.audit.license.LicenseAuditor;
import daltetec.audit.license.RowEntry;
import daltetec.licensing.LicenseAttribute;

/**
 * Does the licence server's part for {@link LicenseAuditor}: writes this month's licence audit
 * trail (audit-yyyy-MM.log) into a directory, with a header naming the licence and the columns,
 * then one row per sample of concurrent sessions.
 *
 * Usage: WriteLicenceAudit &lt;audit dir&gt; [rows]
 * Writing again in the same month appends to the existing trail after checking it.
 */
public class WriteLicenceAudit {

	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.out.println("Usage: WriteLicenceAudit <audit dir> [rows]");
			System.exit(2);
		}
		int rows = args.length > 1 ? Integer.parseInt(args[1]) : 3;
		Properties props = new Properties();
		props.setProperty(Auditor.PROPERTY_AUDIT_DIR, args[0]);
		props.setProperty(Auditor.PROPERTY_FORMAT_HEADER, "licence usage");
		Auditor.initialize(props);
		LicenseAuditor.initialize();
		Map<String, String> lic = new HashMap<String, String>();
		lic.put(LicenseAttribute.LICENSE_SERIAL.getId(), "EXAMPLE-1");
		lic.put(LicenseAttribute.MAX_CONCURRENT_USERS.getId(), "10");
		lic.put(LicenseAttribute.LICENSE_VALID_THROUGH.getId(), "12/31/30");
		LicenseAuditor.addHeaderRecord(new HeaderEntry("00:11:22:33:44:55",
				new String[]{"concurrentUsers", "maxConcurrentUsers"}, new Map[]{lic}));
		for (int i = 0; i < rows; i++) {
			LicenseAuditor.addAuditRecord(new RowEntry(new int[]{i + 1, 10}));
		}
		Auditor.shutdown();
	}
}
