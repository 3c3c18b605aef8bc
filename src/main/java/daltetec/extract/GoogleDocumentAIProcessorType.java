package daltetec.extract;

import scanclient.util.translate.Translator;

/**
 * An enum with all the different types of Google Document AI Processors
 * that we support processing documents with
 */
public enum GoogleDocumentAIProcessorType {
    FORM_PARSER ,
    INVOICE,
    OCR , //only can process OCR
    CUSTOM ,//only can process OCR
    PROCUREMENT , //only can process documentSplit
    LENDING; //only can process documentSplit


    /**
     * When set, toString returns translated text, so use name(), not toString, for valueOf or for
     * stored values.
     */
    public static Translator translator = null;
    @Override
    public String toString(){
        if(translator!=null){
            return translator.enumToString(this);
        }
        return super.toString();
    }

    /**
     * @return arr with only values intended for document OCR
     */
    public static GoogleDocumentAIProcessorType[] valuesForOCR() {
        // A fresh array is built on each call, so callers may modify it.
        return new GoogleDocumentAIProcessorType[]{FORM_PARSER, INVOICE, OCR, CUSTOM};
    }
    /**
     * @return arr with only values intended for document split
     */
    public static GoogleDocumentAIProcessorType[] valuesForDocumentSplit() {
        return new GoogleDocumentAIProcessorType[]{PROCUREMENT, LENDING};
    }
}
