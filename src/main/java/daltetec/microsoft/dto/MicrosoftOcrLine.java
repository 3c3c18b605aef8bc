/*
 * Converts one DocumentLine from the Azure form recognizer SDK into a line with its text, an
 * integer bounding box and its words, each built as a MicrosoftOcrWord. The caller must supply the
 * words already matched to this line, along with the page unit and DPI that the box conversion
 * needs.
 */
package daltetec.microsoft.dto;

import com.azure.ai.formrecognizer.documentanalysis.models.DocumentLine;
import com.azure.ai.formrecognizer.documentanalysis.models.DocumentPageLengthUnit;
import com.azure.ai.formrecognizer.documentanalysis.models.DocumentWord;

import java.util.List;

import daltetec.microsoft.DocumentModelUtils;

public class MicrosoftOcrLine {
    public int[] boundingBox;
    public String text;
    public MicrosoftOcrWord[] words;

    public MicrosoftOcrLine() {
    }

    public MicrosoftOcrLine(DocumentLine docLine,
                            int pageW, int pageH,
                            List<DocumentWord> docWords,
                            DocumentPageLengthUnit unit,
                            double dpiX, double dpiY) {
        text = docLine.getContent();
        // The same unit and DPI go to every word, so line and word boxes share one coordinate
        // scale.
        boundingBox = DocumentModelUtils.getBoundingBoxFromPoints(docLine.getBoundingPolygon(), unit, dpiX, dpiY);
        words = new MicrosoftOcrWord[docWords.size()];
        // Words keep the order of the supplied list, one array slot per word.
        for (int idx = 0; idx < docWords.size(); idx++) {
            words[idx] = new MicrosoftOcrWord(docWords.get(idx), pageW, pageH, unit, dpiX, dpiY);
        }
    }
}
