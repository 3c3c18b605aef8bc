package daltetec.licensing.volumelic;

import scanclient.util.translate.Translator;

/**
 * Features a volume license can be bound to
 */
public enum FeatureType {
    CLASSIFICATION, EXTRACTION, FULLPAGEOCR;

    public static Translator translator = null;


    /**
     * Without a translator this gives the constant name, as name() would.
     */
    @Override
    public String toString() {
        if (translator != null) {
            return translator.enumToString(this);
        }
        return super.toString();
    }
}
