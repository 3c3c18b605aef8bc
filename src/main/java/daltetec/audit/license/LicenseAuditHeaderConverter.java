/*
 * Maps a HeaderEntry to and from JSON through the Genson streaming reader and writer. The JSON is
 * an object with "mac", a "columnNames" string array and a "licenses" array, each license holding
 * "serial", "maxConcurrentUsers" and "expiration". In memory the license maps are keyed by
 * LicenseAttribute ids; serialize and deserialize translate between those ids and the short JSON
 * names.
 */
package daltetec.audit.license;

import com.owlike.genson.Context;
import com.owlike.genson.Converter;
import com.owlike.genson.stream.ObjectReader;
import com.owlike.genson.stream.ObjectWriter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import daltetec.licensing.LicenseAttribute;

public class LicenseAuditHeaderConverter implements Converter<HeaderEntry> {
	private static final ThreadLocal<DateFormat> dateTimeFormat = new ThreadLocal<DateFormat>() {
		@Override
		protected DateFormat initialValue() {
			return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.US);
		}
	};

	@Override
	public void serialize(HeaderEntry header, ObjectWriter writer, Context ctx) throws Exception {
		writer.beginObject();
		writer.writeName("mac").writeValue(header.macAddress);
		writer.writeName("columnNames");
		writer.beginArray();
		// A null array is written as an empty JSON array, so reading it back yields an empty
		// array, not null.
		if (header.columnNames != null) {
			for (String col : header.columnNames) {
				writer.writeValue(col);
			}
		}
		writer.endArray();
		writer.writeName("licenses");
		writer.beginArray();
		if (header.licenses != null) {
			// Only the three attribute ids are written; any other entries in a license map are
			// dropped.
			for (Map<String, String> license : header.licenses) {
				writer.beginObject();
				writer.writeString("serial", license.get(LicenseAttribute.LICENSE_SERIAL.getId()));
				// The map holds the count as text but the JSON holds a number, e.g. "5" is written
				// as 5; Integer.parseInt throws if the value is missing or not an integer.
				writer.writeNumber("maxConcurrentUsers", Integer.parseInt(license.get(LicenseAttribute.MAX_CONCURRENT_USERS.getId())));
				writer.writeString("expiration", license.get(LicenseAttribute.LICENSE_VALID_THROUGH.getId()));
				writer.endObject();
			} 
		}
		writer.endArray();
		writer.endObject();
	}

	@Override
	public HeaderEntry deserialize(ObjectReader reader, Context ctx) throws Exception {
		HeaderEntry headerEntry = new HeaderEntry();
		reader.beginObject();
		while (reader.hasNext()) {
			reader.next();
			// Fields are matched by name, so their order in the JSON does not matter.
			if ("mac".equals(reader.name())) {
				headerEntry.macAddress = reader.valueAsString();
			} else if ("columnNames".equals(reader.name())) {
				List<String> names = new ArrayList<String>();
				reader.beginArray();
				while (reader.hasNext()) {
					reader.next();
					String n = reader.valueAsString();
					names.add(n);
				}
				reader.endArray();	
				headerEntry.columnNames = names.toArray(new String[names.size()]);
			} else if ("licenses".equals(reader.name())) {
				List<Map<String, String>> licenses = new ArrayList<Map<String, String>>();
				reader.beginArray();
				while (reader.hasNext()) {
					reader.next();
					Map<String, String> license = new HashMap<String, String>();
					reader.beginObject();
					while (reader.hasNext()) {
						reader.next();
						if ("serial".equals(reader.name())) {
							license.put(LicenseAttribute.LICENSE_SERIAL.getId(), reader.valueAsString());
						} else if ("maxConcurrentUsers".equals(reader.name())) {
							// Reading the number as an int and turning it back into text restores
							// the map's string form, e.g. 5 becomes "5".
							license.put(LicenseAttribute.MAX_CONCURRENT_USERS.getId(), Integer.toString(reader.valueAsInt()));
						} else if ("expiration".equals(reader.name())) {
							license.put(LicenseAttribute.LICENSE_VALID_THROUGH.getId(), reader.valueAsString());
						}
					}
					reader.endObject();	
					licenses.add(license);
				}
				reader.endArray();	
				// A raw Map array is created because Java cannot create an array of a generic
				// type, so this assignment is unchecked.
				headerEntry.licenses = licenses.toArray(new Map[licenses.size()]);
			}
		}
		reader.endObject();
		return headerEntry;
	}
}
