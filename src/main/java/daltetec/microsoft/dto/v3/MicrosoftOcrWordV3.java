package daltetec.microsoft.dto.v3;

import com.azure.ai.formrecognizer.models.FormWord;

public class MicrosoftOcrWordV3 {
    public int[] boundingBox;
    public String text;
    public double confidence;

    public MicrosoftOcrWordV3() {
    }

    public MicrosoftOcrWordV3(FormWord fWord) {
        this.text = fWord.getText();
        // Confidence is copied unchanged; the box uses the shared truncating point flattening.
        this.confidence = fWord.getConfidence();

        this.boundingBox = MicrosoftOcrReadResult.getBoundingBoxFromPoints(fWord.getBoundingBox().getPoints());
    }
}
