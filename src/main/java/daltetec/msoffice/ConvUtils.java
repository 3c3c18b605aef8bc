/*
 * Helpers for page rendering and format detection. They convert between points, pixels and
 * resolution, identify an office file by asking the words, cells, slides and diagram libraries in
 * turn, map types back to library load formats, and reduce image colour depth. Each detector turns
 * its library's load format into a FileType through a small switch and returns null for anything
 * else, so the next library gets a try.
 */
package daltetec.msoffice;

import com.aspose.slides.PresentationFactory;
import com.aspose.words.FileFormatInfo;
import com.aspose.words.FileFormatUtil;
import com.miriria.tc.model.object.ColorReduceMode;

import java.awt.geom.Dimension2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;

import scanclient.util.FileType;
import scanclient.util.ImageUtils;

class ConvUtils {
    /**
     * Divides the pixel count by the length in inches (72 points per inch), giving pixels per
     * inch; e.g. 842 points for 1000 pixels is 1000 / 11.69 = 85.5. Zero points gives an infinite
     * or NaN float rather than an exception.
     */
    static final float ptToDpi(final double points, final int pps){
        return (float)(pps / (points / 72.));
    }

    /**
     * Unrounded counterpart of the CellsUtils version for a Dimension2D; on a square page the
     * width is used, which equals the height.
     */
    static float getResForSize(final Dimension2D pageSizePoints, final int forSize) throws DocumentProcessingException {
        final double width = pageSizePoints.getWidth();
        final double height = pageSizePoints.getHeight();
        return ptToDpi(height > width ? height : width, forSize);
    }

    /**
     * Inverse of ptToDpi: 612 points at 150 ppi is 8.5 inches times 150 = 1275 pixels, with halves
     * rounded up.
     */
    static int ptsToPixels(final double points, final int ppi) {
        return (int) Math.round(points / 72. * ppi);
    }

    /**
     * The first library that recognises the file decides, so later libraries are never asked; a
     * detector failure ends the search instead of moving on to the next library.
     */
    static FileType getMSOType(final File inFile) throws DocumentProcessingException {
        FileType ret;
        ret = ftFromWords(inFile);
        if (ret == null) {
            ret = ftFromCells(inFile);
        }
        if (ret == null) {
            ret = ftFromSlides(inFile);
        }
        if (ret == null) {
            ret = ftFromDiagram(inFile);
        }
        // A file no library recognises maps to UNKNOWN, so callers never get null here.
        return ret == null ? FileType.UNKNOWN : ret;
    }

    /**
     * Stream variant with the same order; all four detectors read from the one stream in sequence.
     */
    static FileType getMSOType(final InputStream inputStream) throws DocumentProcessingException {
        FileType ret;
        ret = ftFromWords(inputStream);
        if (ret == null) {
            ret = ftFromCells(inputStream);
        }
        if (ret == null) {
            ret = ftFromSlides(inputStream);
        }
        if (ret == null) {
            ret = ftFromDiagram(inputStream);
        }
        return ret == null ? FileType.UNKNOWN : ret;
    }

    private static FileType ftFromWords(final InputStream inputStream) throws DocumentProcessingException {
        FileFormatInfo info;
        try {
            info = FileFormatUtil.detectFileFormat(inputStream);
        } catch (Exception e) {
            throw new DocumentProcessingException(messages[0], e);
        }
        return ftFromWordsLf(info.getLoadFormat());
    }

    private static FileType ftFromWords(final File inFile) throws DocumentProcessingException {
        FileFormatInfo info;
        try {
            info = FileFormatUtil.detectFileFormat(inFile.getAbsolutePath());
        } catch (Exception e) {
            throw new DocumentProcessingException(messages[1], e);
        }
        return ftFromWordsLf(info.getLoadFormat());
    }

    /**
     * Only DOC and DOCX are taken from the words library; any other load format yields null so
     * detection continues.
     */
    private static FileType ftFromWordsLf(int lf) {
        switch (lf) {
            case com.aspose.words.LoadFormat.DOC:
                return FileType.DOC;
            case com.aspose.words.LoadFormat.DOCX:
                return FileType.DOCX;
        }
        return null;
    }

    private static FileType ftFromCells(final InputStream inputStream) throws DocumentProcessingException {
        com.aspose.cells.FileFormatInfo info;
        try {
            info = com.aspose.cells.FileFormatUtil.detectFileFormat(inputStream);
        } catch (Exception e) {
            throw new DocumentProcessingException(messages[0], e);
        }
        return ftFromCellsLf(info.getLoadFormat());
    }

    private static FileType ftFromCells(final File inFile) throws DocumentProcessingException {
        com.aspose.cells.FileFormatInfo info;
        try {
            info = com.aspose.cells.FileFormatUtil.detectFileFormat(inFile.getAbsolutePath());
        } catch (Exception e) {
            throw new DocumentProcessingException(messages[0], e);
        }
        return ftFromCellsLf(info.getLoadFormat());
    }

    private static FileType ftFromCellsLf(int lf) {
        switch (lf) {
            case com.aspose.cells.LoadFormat.EXCEL_97_TO_2003:
                return FileType.XLS;
            case com.aspose.cells.LoadFormat.XLSX:
                return FileType.XLSX;
        }
        return null;
    }

    /**
     * Unlike the other detectors, the slides lookups are not wrapped, so any exception they raise
     * reaches the caller as is.
     */
    private static FileType ftFromSlides(final InputStream inputStream) {
        return ftFromSlidesLf(PresentationFactory.getInstance().getPresentationInfo(inputStream).getLoadFormat());
    }

    private static FileType ftFromSlides(final File inFile) {
        return ftFromSlidesLf(PresentationFactory.getInstance().getPresentationInfo(inFile.getAbsolutePath()).getLoadFormat());
    }

    // slides load formats: 1 = PPT, 3 = PPTX
    private static FileType ftFromSlidesLf(int lf) {
        switch (lf) {
            case 1:
                return FileType.PPT;
            case 3:
                return FileType.PPTX;
        }
        return null;
    }

    private static FileType ftFromDiagram(final InputStream inputStream) throws DocumentProcessingException {
        com.aspose.diagram.FileFormatInfo info;
        try {
            info = com.aspose.diagram.FileFormatUtil.detectFileFormat(inputStream);
        } catch (Exception e) {
            throw new DocumentProcessingException(messages[0], e);
        }
        return ftFromDiagramLf(info.getLoadFormat());
    }

    private static FileType ftFromDiagram(final File inFile) throws DocumentProcessingException {
        com.aspose.diagram.FileFormatInfo info;
        try {
            info = com.aspose.diagram.FileFormatUtil.detectFileFormat(inFile.getAbsolutePath());
        } catch (Exception e) {
            throw new DocumentProcessingException(messages[0], e);
        }
        return ftFromDiagramLf(info.getLoadFormat());
    }

    // diagram load formats: 1 = VSD, 7 = VSDX
    private static FileType ftFromDiagramLf(int lf) {
        switch (lf) {
            case 1:
                return FileType.VSD;
            case 7:
                return FileType.VSDX;
        }
        return null;
    }

    /**
     * Reverses the ftFrom...Lf mappings, giving the load-format code each library expects; codes
     * are per library, so PPT and VSD both map to 1. Any other type gives -1, and a null type
     * throws NullPointerException from the switch.
     */
    static int lfFromFileType(FileType ft) {
        switch (ft) {
            case DOCX:
                return com.aspose.words.LoadFormat.DOCX;
            case DOC:
                return com.aspose.words.LoadFormat.DOC;
            case XLSX:
                return com.aspose.cells.LoadFormat.XLSX;
            case XLS:
                return com.aspose.cells.LoadFormat.EXCEL_97_TO_2003;
            case PPTX:
                return 3;
            case PPT:
                return 1;
            case VSDX:
                return 7;
            case VSD:
                return 1;
            default:
                return -1;
        }
    }

    static BufferedImage convertToBinaryDithering(BufferedImage bi) {
        return ImageUtils.convertToBinaryDithering(bi);
    }

    /**
     * GRAY passes the inverse of blackIsBg to the grayscale converter; a mode with no case returns
     * the source image itself, and a null mode throws NullPointerException from the switch.
     */
    static BufferedImage reduceColorImageTo(BufferedImage src, ColorReduceMode colorMode, boolean blackIsBg) {
        switch (colorMode) {
            case BINARY_WITH_DITHERING: {
                return ImageUtils.convertToBinaryDithering(src);
            }
            case BINARY_WITHOUT_DITHERING: {
                return ImageUtils.convertToBinary(src);
            }
            case GRAY: {
                return ImageUtils.convertToGrayScale(src, !blackIsBg);
            }
        }
        return src;
    }

    /**
     * Steps widths 100 to 999 through ptToDpi for a 100 point side; at 100 pixels that is 100 /
     * (100 / 72) = 72 dpi.
     */
    public static void main(String[] args) {
        // testing magic numbers of dpi at runtime
        final double points = 100;
        final int width = 100, start = width;
        for (int requiredProcImgWidth = start; requiredProcImgWidth < 1000; requiredProcImgWidth++) {
            float dpi = ptToDpi(points, requiredProcImgWidth);
        }
    }

    /**
     * The detection helpers read these entries by fixed index, so their order must stay as it is.
     */
    private static final String[] messages = {
            "",
            ""
    }; // index-bound array
}
