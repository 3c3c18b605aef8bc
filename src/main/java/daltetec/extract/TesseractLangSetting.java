/*
 * Language setting whose id comes from its file name, worked out once in the constructor. Example:
 * "ocr.eng.tar.gz" splits into ocr, eng, tar and gz, and the third part from the end, "eng",
 * becomes the id. For a ".zip" name the second part from the end is used. Any other name falls
 * back to the locale's three-letter language code.
 */
package daltetec.extract;

public class TesseractLangSetting extends OCRLangSetting {

    private String id;

    public TesseractLangSetting(String name, String file, String lang, String country) {
        super(name, file, lang, country);

        // The language id is taken from the archive name, otherwise from the locale
        String[] fparts = getFile().split("\\.");
        if (this.file.toLowerCase().endsWith(".tar.gz")) {
            this.id = fparts[fparts.length - 3];
        }
        else if (this.file.toLowerCase().endsWith(".zip")) {
            this.id = fparts[fparts.length - 2];
        }
        else {
            // getISO3Language throws MissingResourceException when the locale has no three-letter
            // code.
            this.id = getLocale().getISO3Language();
        }
    }

    @Override
    public String getLanguageId() {
        return id;
    }

}
