/*
 * Turns a Form Recognizer FormPage into a plain page record of public fields, converting sizes and
 * boxes to pixels by the DPI when the page's unit is inches. The constructor copies the page
 * metadata, then builds one MicrosoftOcrLineV3 per FormLine, in the service's order. It passes the
 * page's unit and DPI down to each line, so line and word boxes share the page size's coordinates.
 */
package daltetec.microsoft.dto.v3;

import com.azure.ai.formrecognizer.models.FormPage;
import com.azure.ai.formrecognizer.models.LengthUnit;
import com.azure.ai.formrecognizer.models.Point;

import java.util.List;

public class MicrosoftOcrReadResult {
    public int page;
    public String language;
    public double angle;
    public int width;
    public int height;
    public String unit;
    public MicrosoftOcrLineV3[] lines;

    public MicrosoftOcrReadResult() {
    }

    public MicrosoftOcrReadResult(FormPage fPage, double dpiX, double dpiY) {
        this.page = fPage.getPageNumber();
        this.language = null;
        this.angle = fPage.getTextAngle();
        // Page sizes given in inches are converted to pixels using the DPI
        if (fPage.getUnit() == LengthUnit.INCH) {
            // The cast truncates toward zero, so 8.27 inches at 96 DPI gives 793.92, stored as
            // 793.
            this.width = (int) (fPage.getWidth() * dpiX);
            this.height = (int) (fPage.getHeight() * dpiY);
        }
        else {
            this.width = (int) fPage.getWidth();
            this.height = (int) fPage.getHeight();
        }

        this.lines = new MicrosoftOcrLineV3[fPage.getLines().size()];
        for (int lineIdx = 0; lineIdx < fPage.getLines().size(); lineIdx++) {
            this.lines[lineIdx] = new MicrosoftOcrLineV3(fPage.getLines().get(lineIdx), fPage.getUnit(), dpiX, dpiY);
        }
    }

    // Flattens the points into [x0, y0, x1, y1, ...]; inch values become pixels by the DPI, as the
    // page size does
    static int[] getBoundingBoxFromPoints(List<Point> points, LengthUnit unit, double dpiX, double dpiY) {
        // Two ints per point, so four corners give eight values; an empty point list gives an
        // empty array.
        int[] boundingBox = new int[points.size() * 2];
        for (int idx = 0; idx < points.size(); idx++) {
            Point point = points.get(idx);
            boundingBox[idx * 2] = (int) (unit == LengthUnit.INCH ? point.getX() * dpiX : point.getX());
            boundingBox[idx * 2 + 1] = (int) (unit == LengthUnit.INCH ? point.getY() * dpiY : point.getY());
        }
        return boundingBox;
    }
}
