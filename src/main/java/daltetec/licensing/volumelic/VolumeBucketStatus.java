/*
 * Lists the states a volume bucket can be in; toString uses the shared static translator when it
 * is set, else the constant name.
 */
package daltetec.licensing.volumelic;

import scanclient.util.translate.Translator;

public enum VolumeBucketStatus {
    ACTIVATED, DEPLETED, EXPIRED, OBSOLETE;


    public static Translator translator = null;

    @Override
    public String toString() {
        if (translator != null) {
            return translator.enumToString(this);
        }
        return super.toString();
    }
}
