/*
 * Stores the barcode types and orientations as comma-separated enum names, and the search
 * rectangle as four comma-separated numbers, all in the base profile's parameter map. Each getter
 * parses its parameter again on every call, and each setter rewrites it, so the parameter text is
 * the only stored form.
 */
package scanclient.model.index;

import com.miriria.tc.model.object.BarcodeOrientation;
import com.miriria.tc.model.object.BarcodeType;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

/**
 * Barcode reader profile. The barcode types, orientations and the search rectangle (relative to
 * the page) are kept as parameters named in COMMON_PARAMS; the other parameters are reader
 * settings.
 */
public class BarcodeRecognitionProfile extends RecognitionProfile {

	private static final long serialVersionUID = 8120357452287452617L;

	public static final String PARAM_TYPES = "BarcodeTypes";
	public static final String PARAM_ORIENTATIONS = "BarcodeOrientations";
	public static final String PARAM_RECTANGLE = "BarcodeRectangle";

	/** parameters that every barcode profile has, whatever the reader */
	public static final Set<String> COMMON_PARAMS = Collections.unmodifiableSet(
			new HashSet<String>(Arrays.asList(PARAM_TYPES, PARAM_ORIENTATIONS, PARAM_RECTANGLE)));

	public Set<BarcodeType> getTypes() {
		Set<BarcodeType> res = EnumSet.noneOf(BarcodeType.class);
		// An unknown or misspelled name makes valueOf throw IllegalArgumentException; a missing or
		// blank parameter gives an empty set.
		for (String s : split(getParameter(PARAM_TYPES)))
			res.add(BarcodeType.valueOf(s));
		return res;
	}

	public void setTypes(Set<BarcodeType> types) {
		// A null or empty set stores the empty string, which getTypes reads back as an empty set.
		addParameter(PARAM_TYPES, join(types));
	}

	public Set<BarcodeOrientation> getOrientations() {
		Set<BarcodeOrientation> res = EnumSet.noneOf(BarcodeOrientation.class);
		for (String s : split(getParameter(PARAM_ORIENTATIONS)))
			res.add(BarcodeOrientation.valueOf(s));
		return res;
	}

	public void setOrientations(Set<BarcodeOrientation> orientations) {
		addParameter(PARAM_ORIENTATIONS, join(orientations));
	}

	/**
	 * Null when the whole page is searched.
	 */
	public Rectangle2D.Double getRectangle() {
		String[] v = split(getParameter(PARAM_RECTANGLE));
		// Fewer or more than four parts, e.g. a missing parameter, give null rather than a partial
		// rectangle; a non-numeric part throws NumberFormatException.
		if (v.length != 4)
			return null;
		return new Rectangle2D.Double(Double.parseDouble(v[0]), Double.parseDouble(v[1]),
				Double.parseDouble(v[2]), Double.parseDouble(v[3]));
	}

	public void setRectangle(Rectangle2D.Double rect) {
		if (rect == null)
			removeParameter(PARAM_RECTANGLE);
		else
			addParameter(PARAM_RECTANGLE, rect.x + "," + rect.y + "," + rect.width + "," + rect.height);
	}

	private static String[] split(String s) {
		// Trims, then splits on commas with any whitespace around them, e.g. " A , B " gives [A,
		// B]; null or blank gives no elements.
		return s == null || s.trim().isEmpty() ? new String[0] : s.trim().split("\\s*,\\s*");
	}

	private static String join(Set<? extends Enum<?>> values) {
		StringBuilder sb = new StringBuilder();
		if (values != null) {
			for (Enum<?> e : values) {
				if (sb.length() > 0)
					sb.append(',');
				sb.append(e.name());
			}
		}
		return sb.toString();
	}
}
