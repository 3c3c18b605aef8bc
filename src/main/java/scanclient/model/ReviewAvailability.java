/*
 * Lists three review levels. toString returns the shared translator's text when one is set,
 * otherwise the constant name.
 */
package scanclient.model;

import scanclient.util.translate.Translator;

public enum ReviewAvailability {
    VIEW,
    EDIT,
    NONE;

    /**
     * Static and shared by all constants; leaving it null falls back to the plain enum name.
     */
    public static Translator translator = null;

    @Override
    public String toString() {
        if (translator == null) {
            return super.toString();
        } else {
            return translator.enumToString(this);
        }
    }

}
