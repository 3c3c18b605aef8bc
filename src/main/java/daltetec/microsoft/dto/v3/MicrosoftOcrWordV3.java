/*
 * Wraps one FormWord as a record of its text, confidence and flattened box, using
 * MicrosoftOcrReadResult's point conversion so that word boxes share the coordinates of their line
 * and page.
 */
package daltetec.microsoft.dto.v3;

import com.azure.ai.formrecognizer.models.FormWord;
import com.azure.ai.formrecognizer.models.LengthUnit;

public class MicrosoftOcrWordV3 {
    public int[] boundingBox;
    public String text;
    public double confidence;

    public MicrosoftOcrWordV3() {
    }

    public MicrosoftOcrWordV3(FormWord fWord, LengthUnit unit, double dpiX, double dpiY) {
        this.text = fWord.getText();
        this.confidence = fWord.getConfidence();

        this.boundingBox = MicrosoftOcrReadResult.getBoundingBoxFromPoints(fWord.getBoundingBox().getPoints(), unit, dpiX, dpiY);
    }
}
