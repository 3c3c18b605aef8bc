/*
 * OCR settings; the default language starts as English.
 */
package daltetec.extract;

import java.util.Locale;

public class OcrOptions {

    public Locale defaultLanguage = Locale.ENGLISH;

}
