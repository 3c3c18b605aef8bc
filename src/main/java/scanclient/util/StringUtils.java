package scanclient.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Small string helpers used across the code base.
 */
public class StringUtils {

    private StringUtils() {
    }

    public static boolean nullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * Joins the string forms of the items with sep; null items give "null". A null list gives "".
     */
    public static String listToString(String sep, Collection<?> list) {
        if (list == null)
            return "";
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object o : list) {
            if (!first)
                sb.append(sep);
            sb.append(o);
            first = false;
        }
        return sb.toString();
    }

    public static String arrayToString(String sep, Object[] arr) {
        return arr == null ? "" : listToString(sep, Arrays.asList(arr));
    }

    /**
     * Splits s at the regular expression sepRegex. A null or empty string gives an empty list;
     * the list may be changed by the caller.
     */
    public static List<String> splitString(String sepRegex, String s) {
        if (nullOrEmpty(s))
            return new ArrayList<String>();
        return new ArrayList<String>(Arrays.asList(s.split(sepRegex)));
    }

    public static String capitalizeFirstLetter(String s) {
        if (nullOrEmpty(s))
            return s;
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    /**
     * True when s holds a character that XML 1.0 does not allow (most control characters,
     * unpaired surrogates, U+FFFE and U+FFFF), so it cannot be written as XML text or CDATA.
     */
    public static boolean containsIllegalXMLChar(String s) {
        if (s == null)
            return false;
        for (int i = 0; i < s.length(); ) {
            int c = s.codePointAt(i);
            boolean legal = c == 0x9 || c == 0xA || c == 0xD
                    || (c >= 0x20 && c <= 0xD7FF)
                    || (c >= 0xE000 && c <= 0xFFFD)
                    || (c >= 0x10000 && c <= 0x10FFFF);
            if (!legal)
                return true;
            i += Character.charCount(c);
        }
        return false;
    }
}
