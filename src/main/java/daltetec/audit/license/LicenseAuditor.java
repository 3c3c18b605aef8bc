/*
 * Turns HeaderEntry and RowEntry objects into tagged text for Auditor records, and parses that
 * text back. createInfoString puts "h1" or "r1" and a tab before the Genson JSON, and
 * parseAuditInfo splits on the tab and picks the target type by that tag. Every method uses the
 * static genson built by initialize, so initialize must run first.
 */
package daltetec.audit.license;

import com.owlike.genson.Genson;
import com.owlike.genson.GensonBuilder;
import com.owlike.genson.JsonBindingException;

import java.io.IOException;

import daltetec.audit.Auditor;

public class LicenseAuditor {

	private static Genson genson = null;

	public static void initialize() {
		if (genson == null) {
			genson = new GensonBuilder()
					.withConverter(new LicenseAuditRowConverter(), RowEntry.class)
					.withConverter(new LicenseAuditHeaderConverter(), HeaderEntry.class)
					.create();
		}
	}

	public static void addHeaderRecord(HeaderEntry obj) throws IOException {
		addHeaderRecord(0, obj);
	}

	public static void addHeaderRecord(long timestamp, HeaderEntry obj) throws IOException {
		Auditor.addHeaderRecord(timestamp, createInfoString(obj));
	}

	public static void addAuditRecord(Object obj) throws IOException {
		addAuditRecord(0, obj);
	}

	public static void addAuditRecord(long timestamp, Object obj) throws IOException {
		Auditor.addAuditRecord(timestamp, createInfoString(obj));
	}

	private static String createInfoString(Object obj) {
		// A null object gives an empty string, which parseAuditInfo turns back into null.
		if (obj == null)
			return "";

		String tag = null;
		if (obj instanceof RowEntry) {
			tag = "r1";
		} else if (obj instanceof HeaderEntry) {
			tag = "h1";
		} else
			throw new RuntimeException("Unknown object " + obj.getClass());

		String json = genson.serialize(obj);

		// For example, a row of 1 and 2 becomes "r1", a tab, then [1,2].
		return String.format("%s\t%s", tag, json);
	}

	public static Object parseAuditInfo(String info) {
		if (info == null || info.isEmpty())
			return null;

		String[] infos = info.split("\t");
		// Text that does not split into exactly two parts, carries an unknown tag or fails to bind
		// comes back unchanged as the raw string.
		if (infos.length == 2) {
			String tag = infos[0];
			String json = infos[1];

			if ("r1".equals(tag)) {
				try {
					return genson.deserialize(json, RowEntry.class);
				} catch (JsonBindingException e) {
					return info;
				}
			} else if ("h1".equals(tag)) {
				try {
					return genson.deserialize(json, HeaderEntry.class);
				} catch (JsonBindingException e) {
					return info;
				}
			}
		}

		return info;
	}

}
