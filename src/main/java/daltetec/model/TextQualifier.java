/*
 * Lists the quote characters for text fields, maps each to its quote string and back, and
 * translates its display name when a translator is set.
 */
package daltetec.model;

import scanclient.util.translate.Translator;

public enum TextQualifier {
    NONE, DOUBLE_QUOTE, SINGLE_QUOTE;

    public static Translator translator = null;

    @Override
    public String toString() {
        if (translator != null) {
            return translator.enumToString(this);
        }
        return super.toString();
    }

    public String getTextQualifier() {
        switch (this) {
            case DOUBLE_QUOTE:
                return "\"";
            case SINGLE_QUOTE:
                return "'";
            case NONE:
                return "";
        }
        return ""; // NONE for unknown values
    }

    /**
     * Returns the TextQualifier for the given quote character
     */
    public static TextQualifier valueOfTextQualifier(String udfTypeId) {
        // Inverse of getTextQualifier, except that null gives null and any unmatched string, such
        // as a backtick, gives NONE.
        if (udfTypeId == null) {
            return null;
        } else if (udfTypeId.equals("\"")) {
            return TextQualifier.DOUBLE_QUOTE;
        } else if (udfTypeId.equals("'")) {
            return TextQualifier.SINGLE_QUOTE;
        } else {
            return TextQualifier.NONE;
        }
    }
}
