/*
 * An OCR unit that accepts only OcrLine and OcrWord children and uses a newline separator, adding
 * a line separator after the inherited ones.
 */
package daltetec.model.ocr;

public class OcrParagraph extends OcrUnit {

    private final static Class[] ALLOWED_CHILDREN_TYPES = new Class[]{OcrLine.class, OcrWord.class};

    protected Class[] getAllowedChildrenTypes() {
        return ALLOWED_CHILDREN_TYPES;
    }

    public String getAsStringSeparator(){
        return "\n";
    }

    public void addStringSeparators(){
        super.addStringSeparators();
        super.appendLineSeparatorToModel();
    }

}
