/*
 * Scans one PDF page's content stream and summarises what would actually show: visible and
 * invisible text, shapes that survive clipping, and the images drawn. A private parser subclass
 * gets callbacks while the page is processed and updates the outer object's counters and flags
 * directly. As a result, the constructor does all the work and the accessors only report results.
 * An opaque image that covers the whole page hides what came before it, so the text and shape
 * figures reached by then are reset. The summary feeds the checks for a scanned page carrying an
 * invisible text layer and for a page that holds only one image.
 */
package daltetec.pdf;

import com.github.jaiimageio.jpeg2000.impl.J2KImageReaderSpi;
import com.github.jaiimageio.jpeg2000.impl.J2KMetadata;
import com.miriria.tc.model.object.ImageColorMode;

import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.contentstream.operator.MissingOperandException;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.color.PDColorSpace;
import org.apache.pdfbox.pdmodel.graphics.image.PDImage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.RenderingMode;
import org.apache.pdfbox.util.Matrix;
import org.apache.pdfbox.util.Vector;

import scanclient.util.ImageUtils;

import daltetec.pdf.pdfbox.PdfBoxUtils;
import daltetec.util.G2DUtils;

/**
 * Built once per page, then read through its accessors; parsing happens entirely inside the
 * constructor.
 */
class PdfPageContentInfo {

    private static final Logger LOG = LogManager.getLogger(PdfPageContentInfo.class);

    /**
     * Non-whitespace character codes shown so far, split by whether the text rendering mode draws
     * anything; a covering image moves the renderable count into the unrenderable one.
     */
    private long _renderableCodePoints, _unrenderableCodePoints;
    /**
     * Shapes set the first flag only when some part lies inside the current clip. The second flag
     * becomes true as soon as any opaque, full-page image is drawn, and it never resets.
     */
    private boolean _hasVisibleShapes, _hasCoveringImage;
    /**
     * One entry per XObject image drawn, in drawing order.
     */
    private final ArrayList<ImageInfo> _piiList = new ArrayList<>();
    private final List<GlyphInfo> _gil = new ArrayList<>();
    private int _imageDrawCount, _statStrokedPaths, _statFilledPaths, _statFilledAndStrokedPaths, _statShadedAreas;
    private final int _rotation;
    private final MediaInfo _mediaInfo;
    private final boolean _keepGlyphs;
    private int _graphicsStateStackDepth;

    PdfPageContentInfo(PDDocument document, int pageIndex) throws IOException {
        this(document, pageIndex, false);
    }

    /**
     * With keepGlyphs set, every glyph shown on the page is recorded in the glyph list.
     */
    PdfPageContentInfo(PDDocument document, int pageIndex, boolean keepGlyphs) throws IOException {
        final PDPage page = document.getPage(pageIndex);
        final ContentInfoParser parser = new ContentInfoParser(page);
        _rotation = page.getRotation();
        _mediaInfo = new MediaInfo(page);
        // Must be assigned before processPage, because showGlyph reads it during parsing.
        _keepGlyphs = keepGlyphs;
        final long start = System.currentTimeMillis();
        parser.processPage(page);
        LOG.debug("Page {} parsed in {} ms", pageIndex, System.currentTimeMillis() - start);
    }

    boolean hasVisibleText() {
        return _renderableCodePoints > 0;
    }

    boolean hasText() {
        return _renderableCodePoints + _unrenderableCodePoints > 0;
    }

    /**
     * True only for a scanned page with an invisible text layer: no drawing text, some non-drawing
     * text, no visible shapes, and exactly one image draw that covers the page. Text drawn before
     * the covering image has already been moved into the unrenderable count.
     */
    boolean isReadablePdf() {
        //noinspection SimplifiableIfStatement
        if (_renderableCodePoints != 0 || _unrenderableCodePoints <= 0) return false;
        if (_hasVisibleShapes) return false;
        //noinspection SimplifiableIfStatement
        if (!_hasCoveringImage) return false;

        if (_imageDrawCount != 1) return false;
        return true;
    }

    /**
     * Like isReadablePdf, but requires no text at all: a page that only carries one covering
     * image.
     */
    boolean isPlainImageContainer() {
        if (_renderableCodePoints + _unrenderableCodePoints != 0) return false;
        //noinspection SimplifiableIfStatement
        if (_hasVisibleShapes) return false;
        //noinspection SimplifiableIfStatement
        if (!_hasCoveringImage) return false;

        if (_imageDrawCount != 1) return false;
        return true;
    }

    long getRenderableCodePoints() {
        return _renderableCodePoints;
    }

    long getUnrenderableCodePoints() {
        return _unrenderableCodePoints;
    }

    ImageInfo get1stImgInfo() {
        if (!_piiList.isEmpty()) {
            return _piiList.get(0);
        }
        // no Drawn Images on Page
        return null;
    }

    List<ImageInfo> getImageInfos() {
        return _piiList;
    }

    /**
     * Counts inline images as well, so this can exceed the size of the image info list.
     */
    int getImageDrawCount() {
        return _imageDrawCount;
    }

    boolean hasVisibleShapes() {
        return _hasVisibleShapes;
    }

    List<GlyphInfo> getGlyphInfo() {
        return _gil;
    }

    /**
     * Incremented on each save and decremented after each restore, so a non-zero value after
     * parsing means the page's save/restore operators are unbalanced.
     */
    public int getGraphicsStateStackDepth() {
        return _graphicsStateStackDepth;
    }

    /**
     * Properties of one drawn image plus its placement on the page; imageSupplier decodes pixels
     * only when it is called.
     */
    static class ImageInfo {
        PdfImageInfo.ImageType type;

        // Parsed data
        int bitsPerComponent;
        int components;
        boolean isMask;
        boolean hasSoftMask;
        ImageColorMode colorMode;
        PdfColorspace colorSpace;
        PdfBoxUtils.PdfImageInfoParsed pii;

        COSStream imgStream;
        Callable<BufferedImage> imageSupplier;

        /**
         * A stencil mask is classed SoftMaskOnly even if it also names a soft mask, because the
         * mask test comes first.
         */
        PdfImageInfo.PageImageType getPageImageType() {
            if (type == PdfImageInfo.ImageType.UNKNOWN) return PdfImageInfo.PageImageType.NA;
            if (isMask) return PdfImageInfo.PageImageType.SoftMaskOnly;
            if (hasSoftMask) return PdfImageInfo.PageImageType.ImageWithSoftMask;
            return PdfImageInfo.PageImageType.Normal;
        }
    }

    private class ContentInfoParser extends PdfParserBase {

        public ContentInfoParser(PDPage page) {
            super(page);
        }

        @Override
        protected void clip(Path2D path, int windingRule) {
        }

        /**
         * The counters are bumped before the early return, so they count every path. The geometry
         * test is skipped once the page is already known to have visible shapes.
         */
        @Override
        protected void strokePath(final Path2D path) {
            _statStrokedPaths++;

            if (_hasVisibleShapes) return;
            _hasVisibleShapes = checkStroke(path);
        }

        @Override
        protected void fillPath(final Path2D path, final int windingRule) {
            _statFilledPaths++;
            if (_hasVisibleShapes) return;
            // Area takes its interior from the path's winding rule, so the rule has to be set
            // before the Area is built.
            path.setWindingRule(windingRule);
            final Area area = new Area(path);
            _hasVisibleShapes = checkFill(area);
        }

        @Override
        protected void fillAndStrokePath(final Path2D path, final int windingRule) {
            _statFilledAndStrokedPaths++;
            if (_hasVisibleShapes) return;
            path.setWindingRule(windingRule);
            final Area area = new Area(path);
            // The stroke is tested only when the filled area was entirely clipped away.
            _hasVisibleShapes = checkFill(area);
            if (_hasVisibleShapes) return;
            _hasVisibleShapes = checkStroke(path);
        }

        @Override
        protected void shadingFill(Path2D path, COSName name) throws IOException {
            _statShadedAreas++;
            if (_hasVisibleShapes) return;
            // without a path the shading covers the whole clipping area
            if (path == null) {
                _hasVisibleShapes = true;
                return;
            }
            final Area area = new Area(path);
            _hasVisibleShapes = checkFill(area);
        }

        /**
         * Inline images count as draws but get no ImageInfo entry.
         */
        public void drawImage(PDImage pdImage) throws IOException {
            if (pdImage instanceof PDImageXObject) {
                final PDImageXObject xObject = (PDImageXObject) pdImage;
                final ImageInfo ii = getImageInfo(xObject);
                _piiList.add(ii);
            }
            _imageDrawCount++;
        }

        @Override
        public void showTextString(byte[] string) throws IOException {
            updateTextCount(string, getCurrentRenderingMode());
            super.showTextString(string);
        }

        /**
         * TJ arrays mix strings with kerning numbers; only the strings are counted. The rendering
         * mode is read once, because it cannot change within a single array.
         */
        @Override
        public void showTextStrings(COSArray array) throws IOException {
            final RenderingMode renderingMode = getCurrentRenderingMode();
            for (int i = 0; i < array.size(); i++) {
                final COSBase obj = array.getObject(i);
                if (obj instanceof COSString) {
                    final COSString cosString = (COSString) obj;
                    final byte[] string = cosString.getBytes();
                    updateTextCount(string, renderingMode);
                }
            }
            super.showTextStrings(array);
        }

        @Override
        protected void showGlyph(Matrix textRenderingMatrix, PDFont font, int code, String unicode, Vector displacement) throws IOException {
            if (_keepGlyphs) {
                final GlyphInfo gi = new GlyphInfo(textRenderingMatrix, font, code, unicode, displacement);
                _gil.add(gi);
            }
            super.showGlyph(textRenderingMatrix, font, code, unicode, displacement);
        }

        @Override
        public void saveGraphicsState() {
            _graphicsStateStackDepth++;
            super.saveGraphicsState();
        }

        @Override
        public void restoreGraphicsState() {
            super.restoreGraphicsState();
            _graphicsStateStackDepth--;
        }

        /**
         * Do is routed through processDo so that JPEG 2000 images avoid the normal image path,
         * where getImageInfo rejects them.
         */
        @Override
        protected void processOperator(Operator operator, List<COSBase> operands) throws IOException {
            String operation = operator.getName();
            if ("Do".equals(operation)) {
                processDo(operator, operands);
            } else {
                super.processOperator(operator, operands);
            }
        }


        protected void processDo(Operator operator, List<COSBase> operands) throws IOException {
            if (operands.isEmpty()) {
                throw new MissingOperandException(operator, operands);
            }
            COSBase base0 = operands.get(0);
            // A non-name operand is ignored silently instead of raising an error.
            if (!(base0 instanceof COSName)) {
                return;
            }
            COSName objectName = (COSName) base0;

            COSStream xObject = PdfBoxUtils.getXObjectAsStream(getResources(), objectName);
            COSName subType = xObject.getCOSName(COSName.SUBTYPE);

            // Special JPEG2000 processing.
            if (COSName.IMAGE.equals(subType)) {
                PdfImageInfo.ImageType imageType = PdfImageInfo.ImageType.fromFilters(PdfBoxUtils.getFilters(xObject));
                if (imageType == PdfImageInfo.ImageType.JPX) {
                    drawImageJ2K(xObject);
                    return;
                }
            }
            super.processOperator(operator, operands);
        }

        /**
         * Records the image directly from the JPEG 2000 codestream metadata without decoding it; a
         * draw is counted just as in drawImage.
         */
        private void drawImageJ2K(COSStream stream) throws IOException {
            // Special image processing for JPEG 2000 image

            // JPEG 2000 "metadata" is retrievable.
            J2KMetadata metadata = PdfBoxUtils.getJ2KMetadata(stream);

            ImageInfo ii = getImageInfoJ2K(metadata, stream);
            _piiList.add(ii);
            _imageDrawCount++;
        }

        private ImageInfo getImageInfoJ2K(J2KMetadata metadata, COSStream imgStream) throws IOException {
            int width = imgStream.getInt(COSName.WIDTH);
            int height = imgStream.getInt(COSName.HEIGHT);

            // Placement of the image on the page
            final Matrix ctm = getGraphicsState().getCurrentTransformationMatrix();
            PdfBoxUtils.PdfImageInfoParsed pii = PdfBoxUtils.getPdfImageInfo(getCurrentPage().getBBox(), ctm.createAffineTransform(), width, height);

            final ImageInfo ii = new ImageInfo();
            ii.type = PdfImageInfo.ImageType.JPX;
            // Uses the largest per-channel bit depth; for example, channel depths 8, 8 and 16 give
            // 16.
            ii.bitsPerComponent = Collections.max(Arrays.asList(ArrayUtils.toObject(ImageUtils.getBitsPerSampleFromImageMetadata(metadata))));

            ii.components = ImageUtils.getNumChannels(metadata);
            ii.colorMode = ii.components > 1 ? ImageColorMode.COLOR : ImageColorMode.GRAY;

            final COSName colorSpaceName = imgStream.getCOSName(COSName.COLORSPACE);
            final PDColorSpace pdColorSpace = colorSpaceName != null ? PDColorSpace.create(colorSpaceName) : null;
            // Without a /ColorSpace name in the stream dictionary, the colour space is reported as
            // JPX, since it comes from the codestream itself.
            ii.colorSpace = pdColorSpace != null ? PdfColorspace.fromPDColorSpace(pdColorSpace.getClass()) : PdfColorspace.JPX;

            ii.pii = pii;
            ii.isMask = imgStream.getBoolean(COSName.IMAGE_MASK, false);
            ii.hasSoftMask = imgStream.getCOSObject(COSName.SMASK) != null;
            ii.imgStream = imgStream;
            ii.imageSupplier = null;

            // Heuristic: an opaque image that covers the whole page hides whatever lies beneath it
            final boolean maybePhonyImageMask = !(ImageUtils.hasTransparency(metadata) || ii.hasSoftMask || ii.isMask) && pii.haveDetails && pii.coversPage;

            //noinspection UnusedAssignment
            final boolean covers = maybePhonyImageMask;
            if (covers) {
                _hasCoveringImage = true;

                // vector content is maybe behind this image
                _hasVisibleShapes = false;

                // Text shown before this image is now hidden under it, so it is reclassified. For
                // example, 120 renderable and 0 unrenderable become 0 and 120. Text drawn later is
                // still counted as renderable.
                _unrenderableCodePoints += _renderableCodePoints; // treat all text as invisible...
                _renderableCodePoints = 0;
            }

            return ii;
        }

        /**
         * Collects bit depth, component count, colour mode and colour space, and places the image
         * using the current transformation matrix and the page bounding box.
         */
        private ImageInfo getImageInfo(PDImageXObject imgXObj) throws IOException {
            final PdfImageInfo.ImageType imageType = PdfImageInfo.ImageType.fromFilters(PdfBoxUtils.getFilters(imgXObj.getCOSObject()));

            Matrix ctm = getGraphicsState().getCurrentTransformationMatrix();

            PdfBoxUtils.PdfImageInfoParsed pii = PdfBoxUtils.getPdfImageInfo(getCurrentPage().getBBox(), ctm.createAffineTransform(), imgXObj.getWidth(), imgXObj.getHeight());

            final ImageInfo ii = new ImageInfo();

            // processDo has already diverted JPX images to drawImageJ2K, so one arriving here
            // means that routing was bypassed.
            if (imageType == PdfImageInfo.ImageType.JPX) {
                // NOT handled normally! Call special JPX code!
                throw new IOException("Normal operator processing for JPEG2000 image!");
            }

            //PDFImageXObject
            final PDColorSpace colorSpace = imgXObj.getColorSpace();

            ii.bitsPerComponent = imgXObj.getBitsPerComponent();
            ii.components = colorSpace.getNumberOfComponents();
            ii.colorMode = PdfBoxUtils.getColorMode(colorSpace, imgXObj.getStream().getFilters());
            ii.colorSpace = PdfColorspace.fromPDColorSpace(colorSpace.getClass());
            ii.pii = pii;
            ii.isMask = imgXObj.isStencil();
            ii.hasSoftMask = imgXObj.getSoftMask() != null;
            ii.imgStream = imgXObj.getStream().getCOSObject();
            // A method reference, so the pixels are decoded only when a caller asks for them.
            ii.imageSupplier = imgXObj::getImage;

            // Opaque image covering the whole page?
            final boolean covers = !(ii.components >= 4 || imgXObj.getSoftMask() != null || imgXObj.isStencil()) && pii.haveDetails && pii.coversPage;
            ii.type = imageType;

            if (covers) {
                _hasCoveringImage = true;

                // vector content is maybe behind this image
                _hasVisibleShapes = false;

                _unrenderableCodePoints += _renderableCodePoints; // treat all text as invisible...
                _renderableCodePoints = 0;
            }

            return ii;

        }

        /**
         * Reads only the metadata of image 0. The reader and the stream are released even when
         * reading fails.
         */
        private static J2KMetadata getJ2KMetadata(COSStream stream) throws IOException {
            ImageInputStream iis = ImageIO.createImageInputStream(stream.createRawInputStream());
            ImageReader imageReader = new J2KImageReaderSpi().createReaderInstance();
            try {
                imageReader.setInput(iis);
                return (J2KMetadata) imageReader.getImageMetadata(0);
            } finally {
                imageReader.dispose();
                iis.close();
            }
        }

        /**
         * Intersects the given area with the current clip in place, so the caller's Area is
         * changed. Any remaining region counts as visible.
         */
        private boolean checkFill(final Area area) {
            final Area clipped = getCurrentClippingPath();
            area.intersect(clipped);
            return !area.isEmpty();
        }

        /**
         * A stroke counts as visible when at least one path segment remains after clipping; the
         * line width is not considered.
         */
        private boolean checkStroke(final Path2D path) {
            return (G2DUtils.segmentCount(G2DUtils.intersect(path, getCurrentClippingPath())) > 0);
        }

        private RenderingMode getCurrentRenderingMode() {
            return getGraphicsState().getTextState().getRenderingMode();
        }

        private void updateTextCount(byte[] string, RenderingMode renderingMode) throws IOException {
            final long codepoints = countCodepoints(string);
            if (renderingMode == RenderingMode.NEITHER) {
                _unrenderableCodePoints += codepoints;
            } else {
                _renderableCodePoints += codepoints;
            }
        }

        /**
         * Decodes codes with the current font, so a multi-byte font yields fewer codes than bytes.
         * For example, four bytes under a two-byte CMap give two codes. Whitespace codes are
         * skipped: with a simple font, "A B" gives 2.
         */
        private int countCodepoints(byte[] string) throws IOException {
            PDFont font = getGraphicsState().getTextState().getFont();
            int res = 0;
            // A missing font falls back to Helvetica so that codes can still be read and counted.
            if (font == null) {
                LOG.warn("Font resource missing, replacing with Helvetica");
                font = PDType1Font.HELVETICA;
            }

            // count all codes that are not whitespace
            final InputStream stream = new ByteArrayInputStream(string);
            while (stream.available() > 0) {
                if (!PdfBoxUtils.codeIsWhitespace(font, font.readCode(stream))) res++;
            }
            return res;
        }
    }

    /**
     * Records each page box through PDPage's getters, which supply a fallback box when one is
     * absent.
     */
    class MediaInfo {

        public PDRectangle mediaBox;
        public boolean mediaBoxDefined;
        public PDRectangle cropBox;
        public boolean cropBoxDefined;
        public PDRectangle bleedBox;
        public boolean bleedBoxDefined;
        public PDRectangle trimBox;
        public boolean trimBoxDefined;
        public PDRectangle artBox;
        public boolean artBoxDefined;

        public MediaInfo(PDPage page) {
            final COSDictionary pageDic = page.getCOSObject();

            mediaBox = page.getMediaBox();
            // The Defined flags check only this page's own dictionary, so a box inherited from a
            // parent pages node reports false here.
            mediaBoxDefined = pageDic.containsKey(COSName.MEDIA_BOX);
            cropBox = page.getCropBox();
            cropBoxDefined = pageDic.containsKey(COSName.CROP_BOX);
            bleedBox = page.getBleedBox();
            bleedBoxDefined = pageDic.containsKey(COSName.BLEED_BOX);
            trimBox = page.getTrimBox();
            trimBoxDefined = pageDic.containsKey(COSName.TRIM_BOX);
            artBox = page.getArtBox();
            artBoxDefined = pageDic.containsKey(COSName.ART_BOX);
        }
    }
}
