// Stand-in for PdfRenderer_PDFium, the JNA loader of the native PDFium renderer (no registry here
// serves PDFium). Plain own code: pages are counted, measured, rendered and their images extracted
// with PDFBox (PDFRenderer, PdfExplorer). The INImageConvertEng argument is not used: colour
// reduction goes through ImageUtils and the result carries TIFF metadata with the resolution.
package scanclient.model.pdf;

import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.RenditionInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.IIOImage;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import scanclient.util.ImageUtils;

import daltetec.graphics.INImageConvertEng;
import daltetec.pdf.PdfExplorer;
import daltetec.pdf.PdfImageInfo;
import daltetec.pdf.PdfPageInfo;

public class PdfRenderer_PDFium {

    private static PdfRenderer_PDFium singleton;

    private final Map<File, PDDocument> _docs = new HashMap<>();

    /**
     * libraryPath is ignored here and no native library is loaded, whereas the PDFium loader this
     * imitates binds the native renderer through JNA; here every page is read with PDFBox.
     */
    public PdfRenderer_PDFium(String libraryPath) {
    }

    public static synchronized void initSingleton(String libraryPath, boolean unused) {
        if (singleton == null) {
            singleton = new PdfRenderer_PDFium(libraryPath);
        }
    }

    public static PdfRenderer_PDFium getInstance() {
        return singleton;
    }

    public static boolean isUsingSingleton() {
        return singleton != null;
    }

    private synchronized PDDocument open(File f, String password) {
        PDDocument d = _docs.get(f);
        if (d == null) {
            try {
                d = PDDocument.load(f, password == null ? "" : password);
            } catch (IOException e) {
                throw new PDFiumLibrary.PDFiumLibraryException("Unable to open " + f, e);
            }
            _docs.put(f, d);
        }
        return d;
    }

    public synchronized void closePdfFile(File f) {
        PDDocument d = _docs.remove(f);
        if (d != null) {
            try {
                d.close();
            } catch (IOException ignore) {
            }
        }
    }

    public int getNumOfPages(File f, String password) {
        return open(f, password).getNumberOfPages();
    }

    /**
     * Displayed page sizes (rotation applied); pixel sizes at dpi (72 when null).
     */
    public List<RenditionInfo> getPageSizes(File f, String password, Integer dpi) {
        double d = dpi == null ? 72 : dpi;
        List<RenditionInfo> res = new ArrayList<>();
        for (PDPage page : open(f, password).getPages()) {
            PDRectangle box = page.getCropBox();
            boolean swap = page.getRotation() % 180 != 0;
            double wIn = (swap ? box.getHeight() : box.getWidth()) / 72.0;
            double hIn = (swap ? box.getWidth() : box.getHeight()) / 72.0;
            res.add(new RenditionInfo((int) Math.round(wIn * d), (int) Math.round(hIn * d), wIn, hIn));
        }
        return res;
    }

    /**
     * The page's only image as stored when PdfExplorer says it can be taken without rendering and
     * it fits maxEdge; otherwise the page rendered at dpi, lowered so that the longer edge fits
     * maxEdge (when > 0). Colour is reduced as crm says.
     */
    public IIOImage extractOrRenderPdfPage(File f, int page, PdfPageInfo info, ColorReduceMode crm, int dpi, int maxEdge,
            INImageConvertEng<IIOImage> convEng, boolean unused) {
        BufferedImage bi = null;
        double dpiX = dpi, dpiY = dpi;
        PdfImageInfo first = info == null ? null : info.getFirstImage();
        if (info != null && info.isImageCanBeExtractedWithoutRendering() && first != null
                && (maxEdge <= 0 || Math.max(first.getWidth(), first.getHeight()) <= maxEdge)) {
            bi = first.getImage();
            dpiX = first.getDpiX();
            dpiY = first.getDpiY();
        }
        if (bi == null) {
            PDDocument doc = open(f, null);
            PDRectangle box = doc.getPage(page).getCropBox();
            double longPt = Math.max(box.getWidth(), box.getHeight());
            float d = dpi;
            if (maxEdge > 0 && longPt / 72.0 * dpi > maxEdge) {
                d = (float) (maxEdge * 72.0 / longPt);
            }
            try {
                bi = new PDFRenderer(doc).renderImageWithDPI(page, d, ImageType.RGB);
            } catch (IOException e) {
                throw new PDFiumLibrary.PDFiumLibraryException("Unable to render page " + page + " of " + f, e);
            }
            dpiX = d;
            dpiY = d;
        }
        if (crm != null) {
            bi = ImageUtils.convertColorModeIfRequired(bi, crm);
        }
        return new IIOImage(bi, null, ImageUtils.createDefaultTifImageMetadata(bi, dpiX, dpiY));
    }

    private List<PDImageXObject> imagesOf(File f, String password, int page) {
        List<PDImageXObject> res = new ArrayList<>();
        PDResources r = open(f, password).getPage(page).getResources();
        try {
            for (COSName n : r.getXObjectNames()) {
                PDXObject x = r.getXObject(n);
                if (x instanceof PDImageXObject) {
                    res.add((PDImageXObject) x);
                }
            }
        } catch (IOException e) {
            throw new PDFiumLibrary.PDFiumLibraryException("Unable to read images of page " + page, e);
        }
        return res;
    }

    /**
     * The idx-th image resource of the page; JPEG 2000 images come back as grayscale.
     */
    public BufferedImage getImageResource(File f, String password, int page, int idx, int bpp, int type, PdfImageInfo.ImageType imageType) {
        try {
            BufferedImage bi = imagesOf(f, password, page).get(idx).getImage();
            return imageType == PdfImageInfo.ImageType.JPX ? ImageUtils.convertToGrayScale(bi) : bi;
        } catch (IOException e) {
            throw new PDFiumLibrary.PDFiumLibraryException("Unable to decode image " + idx + " of page " + page, e);
        }
    }

    public BufferedImage getBinary(File f, String password, int page, int idx, int bpp, int type) {
        try {
            BufferedImage bi = imagesOf(f, password, page).get(idx).getImage();
            return ImageUtils.isImageBinary(bi) ? bi : ImageUtils.convertToBinaryNoDithering(bi);
        } catch (IOException e) {
            throw new PDFiumLibrary.PDFiumLibraryException("Unable to decode image " + idx + " of page " + page, e);
        }
    }

    public boolean isXFAForm(File f, String password) {
        try (PdfExplorer pe = new PdfExplorer(f, password)) {
            return pe.isFullXFA();
        } catch (IOException e) {
            throw new PDFiumLibrary.PDFiumLibraryException("Unable to read " + f, e);
        }
    }
}
