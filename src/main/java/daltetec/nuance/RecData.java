/*
 * Carries one page's recognition results for NuanceConverter: size and resolution of the source
 * image and of the OCR image, preprocessing info, letters, zones with their rectangles, and
 * statistics.
 */
package daltetec.nuance;

import com.miriria.tc.model.object.RenditionInfo;

import daltetec.nuance.NuanceKernelLib.LETTER;
import daltetec.nuance.NuanceKernelLib.RECT;
import daltetec.nuance.NuanceKernelLib.ZONE;

public class RecData {

    public int pxImageX;
    public int pxImageY;
    public double dpiImageX;
    public double dpiImageY;

    public int pxOcrImageX;
    public int pxOcrImageY;
    public double dpiOcrImageX;
    public double dpiOcrImageY;

    public PreProcessInfo ppinfo;

    public LETTER[] letters;
    public ZONE[] zones;
    public RECT[][] zonerects;
    public OcrStatistics stats;

    public RenditionInfo getRenditionInfo() {
        // Size in inches is pixels over dpi, so 2550 pixels at 300 dpi gives 8.5.
        return new RenditionInfo( pxImageX, pxImageY, (double) pxImageX / dpiImageX, (double) pxImageY / dpiImageY );
    }

}
