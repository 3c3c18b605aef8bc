/*
 * Copies one Azure DocumentWord's text and confidence and turns its bounding polygon into an
 * integer box through DocumentModelUtils. It uses the page unit and DPI, so word boxes match the
 * line conversion.
 */
package daltetec.microsoft.dto;

import com.azure.ai.formrecognizer.documentanalysis.models.DocumentPageLengthUnit;
import com.azure.ai.formrecognizer.documentanalysis.models.DocumentWord;

import daltetec.microsoft.DocumentModelUtils;

public class MicrosoftOcrWord {

    public int[] boundingBox;
    public String text;
    public double confidence;

    public MicrosoftOcrWord() {
    }

    public MicrosoftOcrWord(DocumentWord docWord,
                            int pageW, int pageH,
                            DocumentPageLengthUnit unit,
                            double dpiX, double dpiY) {
        text = docWord.getContent();
        confidence = docWord.getConfidence();
        boundingBox = DocumentModelUtils.getBoundingBoxFromPoints(docWord.getBoundingPolygon(), unit, dpiX, dpiY);
    }
}
