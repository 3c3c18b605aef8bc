/*
 * Pairs each enclosure kind with its opening and closing strings, turns a two-character pair back
 * into a constant, and builds a display name from a translator.
 */
package daltetec.model;

import scanclient.util.StringUtils;
import scanclient.util.translate.Translator;

/**
 * Controls the enclosure of lists and objects.
 */
public enum ObjectEnclosure {
    SQUARE_BRACKETS("[", "]"), CURLY_BRACKETS("{", "}"), PARENTHESES("(", ")"), NONE("", "");

    /**
     * starting string.
     */
    private final String start;
    /**
     * ending string.
     */
    private final String end;

    public static Translator translator = null;

    @Override
    public String toString() {
        // Without a translator the plain constant name is returned, with no brackets.
        String s = super.toString();
        if (translator != null) {
            s = translator.enumToString(this);
            // Both ends must be non-empty, so NONE shows only its translated name while
            // SQUARE_BRACKETS shows its name followed by " [..]".
            boolean showBrackets = !StringUtils.nullOrEmpty(start) & !StringUtils.nullOrEmpty(end);
            if (showBrackets) {
                s += " " + start + ".." + end;
            }
        }
        return s;
    }

    private ObjectEnclosure(String start, String end) {
        this.start = start;
        this.end = end;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    /**
     * Returns the ObjectEnclosure for the given pair of start and end characters, such as "[]"
     */
    public static ObjectEnclosure valueOfObjectEnclosure(String udfTypeId) {
        // Any string that matches no pair, including the empty string, maps to NONE; only null
        // gives null.
        if (udfTypeId == null) {
            return null;
        } else if (udfTypeId.equals("[]")) {
            return ObjectEnclosure.SQUARE_BRACKETS;
        } else if (udfTypeId.equals("{}")) {
            return ObjectEnclosure.CURLY_BRACKETS;
        } else if (udfTypeId.equals("()")) {
            return ObjectEnclosure.PARENTHESES;
        } else {
            return ObjectEnclosure.NONE;
        }
    }

    public static void main(String[] args) {
        System.out.println(ObjectEnclosure.SQUARE_BRACKETS == ObjectEnclosure.SQUARE_BRACKETS);
    }

}
