package daltetec.microsoft.dto.v3;

import com.azure.ai.formrecognizer.models.FormLine;
import com.azure.ai.formrecognizer.models.LengthUnit;

public class MicrosoftOcrLineV3 {
    public int[] boundingBox;
    public String text;
    public MicrosoftOcrWordV3[] words;

    public MicrosoftOcrLineV3() {
    }

    public MicrosoftOcrLineV3(FormLine fLine, LengthUnit unit, double dpiX, double dpiY) {
        this.text = fLine.getText();

        this.boundingBox = MicrosoftOcrReadResult.getBoundingBoxFromPoints(fLine.getBoundingBox().getPoints(), unit, dpiX, dpiY);

        // The words keep the service's order and count, one wrapper per FormWord, each box
        // flattened the same way, in the same unit.
        this.words = new MicrosoftOcrWordV3[fLine.getWords().size()];
        for (int idx = 0; idx < fLine.getWords().size(); idx++) {
            this.words[idx] = new MicrosoftOcrWordV3(fLine.getWords().get(idx), unit, dpiX, dpiY);
        }
    }
}
