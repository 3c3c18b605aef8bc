/*
 * Writes a RowEntry as a flat JSON array of integers and reads such an array back into a new
 * RowEntry.
 */
package daltetec.audit.license;

import com.owlike.genson.Context;
import com.owlike.genson.Converter;
import com.owlike.genson.stream.ObjectReader;
import com.owlike.genson.stream.ObjectWriter;

import java.util.ArrayList;
import java.util.List;

public class LicenseAuditRowConverter implements Converter<RowEntry> {

	@Override
	public void serialize(RowEntry object, ObjectWriter writer, Context ctx) throws Exception {
		writer.beginArray();
		// A null row is written as [] and is read back as an empty int array.
		if (object.row != null) {
			for (int data : object.row) {
				writer.writeNumber(data);
			}
		}
		writer.endArray();
	}

	@Override
	public RowEntry deserialize(ObjectReader reader, Context ctx) throws Exception {
		RowEntry rowEntry = null;
		List<Integer> data = new ArrayList<Integer>();
		reader.beginArray();
		while (reader.hasNext()) {
			reader.next();
			int value = reader.valueAsInt();
			data.add(value);
		}
		reader.endArray();
		// The boxed values are copied into a primitive array because RowEntry holds int[], e.g.
		// [3,0,7] becomes {3,0,7}.
		int[] intData = new int[data.size()];
		for (int i = 0; i < data.size(); i++) {
			intData[i] = data.get(i);
		}

		Integer[] boxedData = data.toArray(new Integer[data.size()]);
		rowEntry = new RowEntry(intData);
		return rowEntry;
	}

}
