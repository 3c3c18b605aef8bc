package daltetec.gui.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;

/**
 * Shows a Date as the time elapsed since then, in days, hours, minutes and seconds: with the
 * 1/2/3 fields contexts only the largest one, two or three units from the largest non-zero one,
 * e.g. "2d", "2d 5h", "2d 5h 17m". Less than a second is "0s".
 */
public class TimeElapsedConverter implements ObjectConverter {

	public static final ConverterContext TimeElapsed1FIELD_CONTEXT = new ConverterContext("TimeElapsed1FIELD");
	public static final ConverterContext TimeElapsed2FIELDS_CONTEXT = new ConverterContext("TimeElapsed2FIELDS");
	public static final ConverterContext TimeElapsed3FIELDS_CONTEXT = new ConverterContext("TimeElapsed3FIELDS");

	private static final long[] UNIT_MS = {86400000L, 3600000L, 60000L, 1000L};
	private static final String[] UNIT_NAMES = {"d", "h", "m", "s"};

	public TimeElapsedConverter() {
	}

	static String format(long elapsedMs, int fields) {
		long rest = Math.max(0, elapsedMs);
		List<String> parts = new ArrayList<>();
		for (int i = 0; i < UNIT_MS.length && parts.size() < fields; i++) {
			long n = rest / UNIT_MS[i];
			rest -= n * UNIT_MS[i];
			if (n > 0 || !parts.isEmpty()) {
				parts.add(n + UNIT_NAMES[i]);
			}
		}
		return parts.isEmpty() ? "0s" : String.join(" ", parts);
	}

	@Override
	public String toString(Object object, ConverterContext context) {
		if (!(object instanceof Date)) {
			return object == null ? "" : object.toString();
		}
		int fields = TimeElapsed1FIELD_CONTEXT.equals(context) ? 1 : TimeElapsed2FIELDS_CONTEXT.equals(context) ? 2 : 3;
		return format(System.currentTimeMillis() - ((Date) object).getTime(), fields);
	}

	@Override
	public boolean supportToString(Object object, ConverterContext context) {
		return true;
	}

	@Override
	public Object fromString(String string, ConverterContext context) {
		return null;
	}

	@Override
	public boolean supportFromString(String string, ConverterContext context) {
		return false;
	}
}
