/*
 * Lists the field delimiter choices; toString returns the translated name when the shared static
 * translator is set, else the constant name.
 */
package daltetec.model;

import scanclient.util.translate.Translator;

public enum Delimiter {
    TAB, SEMICOLON, COMMA, SPACE, OTHER;

    public static Translator translator = null;

    @Override
    public String toString() {
        if (translator != null) {
            return translator.enumToString(this);
        }
        return super.toString();
    }
}
