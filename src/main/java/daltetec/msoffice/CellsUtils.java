/*
 * Works out the resolution at which a worksheet page fits a requested pixel count along its longer
 * side, using the page size in points from a SheetRender.
 */
package daltetec.msoffice;

import com.aspose.cells.ImageOrPrintOptions;
import com.aspose.cells.SheetRender;
import com.aspose.cells.Worksheet;

public class CellsUtils {
    private static final String prefix = "";

    static int getResForSize(Worksheet sheet, int pageIndex, int forSize) throws DocumentProcessingException {
        final ImageOrPrintOptions options = new ImageOrPrintOptions();
        SheetRender sheetRender;
        float[] pageSize;
        try {
            sheetRender = new SheetRender(sheet, options);
        } catch (Exception e) {
            // Only building the renderer is wrapped here with the sheet name; errors from
            // getPageSize pass out unwrapped.
            throw new DocumentProcessingException(prefix + sheet.getName() + "", e);
        }
        pageSize = sheetRender.getPageSize(pageIndex);
        return getResForSize(pageSize[0], pageSize[1], forSize);
    }

    /**
     * Example: a 612 by 792 point page for 1000 pixels gives 1000 / 11 inches = 90.9, rounded to
     * 91.
     */
    static int getResForSize(final float pageWidthPts, final float pageHeightPts, final int forSize) throws DocumentProcessingException {
        // the larger page dimension decides the resolution
        return Math.round(ConvUtils.ptToDpi(pageHeightPts > pageWidthPts ? pageHeightPts : pageWidthPts, forSize));
    }
}
