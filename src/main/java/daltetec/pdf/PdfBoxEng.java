/*
 * Builds PDF output with PDFBox in two ways: generate assembles a new document from PdfPage
 * descriptions, and overlayOcrData loads an existing PDF and adds a text layer to its pages. For
 * each output page a source PDF page is copied (or rebuilt by PdfRedactor) or an image is
 * embedded, and drawOverlay then appends redaction boxes, mark shapes and invisible OCR text in
 * displayed-page coordinates. finishDocument adds document info, bookmarks and PDF/A data before
 * saving. The output document, the open source documents and the loaded fonts are instance state
 * shared by these steps; overlayOcrData closes them itself, while after generate they stay open
 * until close is called.
 */
package daltetec.pdf;

import java.awt.Graphics2D;
import java.awt.Color;
import java.awt.Shape;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.graphics.color.PDOutputIntent;
import org.apache.pdfbox.pdmodel.graphics.image.CCITTFactory;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.RenderingMode;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquareCircle;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.util.Matrix;

import scanclient.util.ImageUtils;

import daltetec.graphics.jpeg.Jpeg;
import daltetec.graphics.jpeg.JpegHelper;
import daltetec.model.ocr.OcrChar;
import daltetec.model.ocr.OcrLine;
import daltetec.model.ocr.OcrPage;
import daltetec.model.ocr.OcrParagraph;
import daltetec.model.ocr.OcrUnit;
import daltetec.model.ocr.OcrWord;
import daltetec.model.ocr.OcrZone;
import daltetec.model.release.ImageOutputUtils;
import daltetec.model.release.Jpeg2000Factory_PDFBox;
import daltetec.pdf.pdfbox.FontInfo;

/**
 * PDF writer on PDFBox: every output page is either an imported source PDF page or an embedded
 * image, with the invisible OCR text layer, redactions and mark shapes drawn over it.
 */
class PdfBoxEng implements PdfEngine {
	private static final Logger LOG = LogManager.getLogger(PdfBoxEng.class);

	/**
	 * Consulted at every step: memory mode, image compression, redaction style, debug drawing and
	 * document metadata.
	 */
	private final PdfEngOpts _opts;
	/**
	 * Set by generate or overlayOcrData and set to null by close.
	 */
	private PDDocument _doc;
	/** Source PDFs stay open until the output is saved, because imported pages share their objects. */
	private final Map<File, PDDocument> _srcDocs = new HashMap<>();
	/**
	 * Each FontInfo is loaded into _doc once and reused for every text block; the map is cleared
	 * on close because these fonts belong to the closed document.
	 */
	private final Map<FontInfo, PDFont> _fonts = new HashMap<>();

	PdfBoxEng(PdfEngOpts options) {
		_opts = options;
	}

	@Override
	public void generate(File output, List<PdfPage> pages) throws PdfGenException {
		try {
			// With useLessMemory the document is buffered in temporary files instead of main
			// memory.
			_doc = new PDDocument(_opts.useLessMemory ? MemoryUsageSetting.setupTempFileOnly() : MemoryUsageSetting.setupMainMemoryOnly());
			for (PdfPage p : pages) {
				// Only SourceType.PdfPage copies a PDF page; any other source type is embedded as
				// an image.
				PDPage page = p.getSourceType() == PdfPage.SourceType.PdfPage ? addPdfPage(p) : addImagePage(p);
				drawOverlay(page, p);
			}
			// Runs after all pages exist, because bookmark destinations look pages up by index.
			finishDocument();
			// The source documents are still open here, as the copied pages refer to their
			// objects; generate does not close them.
			_doc.save(output);
		} catch (IOException e) {
			throw new PdfGenException("Unable to generate " + output, e);
		}
	}

	/**
	 * Writes an invisible text layer from ocrPages (one per page, in page order; null entries are
	 * skipped) over the pages of an existing PDF.
	 */
	void overlayOcrData(String pdfFile, List<OcrPage> ocrPages, String outFile, Class<?>... cc) throws PdfGenException {
		// An absent or empty varargs leaves the configured debug classes as they are.
		if (cc != null && cc.length > 0) {
			_opts.debugClasses = cc;
		}
		File src = new File(pdfFile);
		try {
			_doc = PDDocument.load(src);
			// Stops at the shorter of the two lists: e.g. 3 OCR pages on a 5-page PDF cover pages
			// 0 to 2 and leave 3 and 4 untouched.
			for (int i = 0; i < ocrPages.size() && i < _doc.getNumberOfPages(); i++) {
				final OcrPage ocr = ocrPages.get(i);
				if (ocr == null) {
					continue;
				}
				PDPage page = _doc.getPage(i);
				PDRectangle box = page.getCropBox();
				// The crop box in points divided by 72 gives inches, e.g. 612 x 792 pt becomes 8.5
				// x 11.
				PdfPageInfo ri = new PdfPageInfo(box.getWidth() / 72.0, box.getHeight() / 72.0, page.getRotation());
				// The page's own OCR is handed over through a lambda over the loop's final copy.
				drawOverlay(page, new PdfPage(src, null, i, ri, () -> ocr, 0.0, null, null));
			}
			finishDocument();
			_doc.save(outFile);
		} catch (IOException e) {
			throw new PdfGenException("Unable to overlay OCR data on " + pdfFile, e);
		} finally {
			// Runs on success and on failure, closing the loaded document either way.
			close();
		}
	}

	@Override
	public void close() throws PdfGenException {
		// Only the last close failure is kept, but every document is still tried so none is left
		// open.
		IOException err = null;
		List<PDDocument> docs = new ArrayList<>(_srcDocs.values());
		// _doc may be null if nothing was created; the null check below skips it.
		docs.add(_doc);
		for (PDDocument d : docs) {
			try {
				if (d != null) {
					d.close();
				}
			} catch (IOException e) {
				err = e;
			}
		}
		// The maps are cleared even when a close failed, so a later run starts without stale
		// documents or fonts.
		_srcDocs.clear();
		_fonts.clear();
		_doc = null;
		if (err != null) {
			throw new PdfGenException(err);
		}
	}

	// ~ pages ------------------------------------------------------------------------------------

	private PDDocument getSourceDoc(File f, String password) throws IOException {
		// Each source file is loaded once and then serves all its pages; PDFBox receives an empty
		// string when no password is given.
		PDDocument d = _srcDocs.get(f);
		if (d == null) {
			d = PDDocument.load(f, password == null ? "" : password);
			_srcDocs.put(f, d);
		}
		return d;
	}

	private PDPage addPdfPage(PdfPage p) throws IOException {
		PDDocument src = getSourceDoc(p.getSourceFile(), p.getSourcePassword());
		// Pages with redactions are rebuilt by PdfRedactor instead of copied; paintRedactions
		// tells it whether to paint the boxes.
		if (p.hasRedactions()) {
			return PdfRedactor.redactPage(_doc, src, p.getSourcePageNo(), p.getRedactionsAreaAbs(), paintRedactions(), _opts._optRedaction);
		}
		PDPage srcPage = src.getPage(p.getSourcePageNo());
		// own page dictionary (the same source page may be added twice); inherited attributes made explicit
		COSDictionary dict = new COSDictionary(srcPage.getCOSObject());
		// Without the parent link the copy inherits nothing from a page tree, which is why the
		// attributes are set directly below.
		dict.removeItem(COSName.PARENT);
		PDPage page = new PDPage(dict);
		// The getters on srcPage resolve values inherited from the source page tree, so the copy
		// receives them as direct entries.
		page.setMediaBox(srcPage.getMediaBox());
		page.setCropBox(srcPage.getCropBox());
		page.setRotation(srcPage.getRotation());
		page.setResources(srcPage.getResources());
		_doc.addPage(page);
		return page;
	}

	private PDPage addImagePage(PdfPage p) throws IOException {
		float w = (float) p.getWidthPt();
		float h = (float) p.getHeightPt();
		// The image page takes its size in points from PdfPage, and the image is stretched to fill
		// it whatever its pixel aspect.
		PDPage page = new PDPage(new PDRectangle(w, h));
		_doc.addPage(page);
		PDImageXObject img = createImage(p);
		// OVERWRITE makes the image the page's only content; overlays are appended later on top of
		// it.
		try (PDPageContentStream cs = new PDPageContentStream(_doc, page, PDPageContentStream.AppendMode.OVERWRITE, _opts.shouldCompressContent())) {
			cs.drawImage(img, 0, 0, w, h);
		}
		return page;
	}

	/** Redaction boxes are painted (and burned into page images) unless omitted, transparent or annotations. */
	private boolean paintRedactions() {
		// Any one of the three options turns painting off, so e.g. transparent boxes leave the
		// page image unburned.
		return !_opts.ommitRedactionBoxes && !_opts.makeRedactionBoxesTransparent && !_opts.drawRedactionBoxesAsAnnotations;
	}

	/**
	 * JPEG files are embedded as they are, or recompressed at jpegQuality when allowed, JPEG
	 * output is asked for and the current quality is high enough; CCITT TIFFs are embedded as they
	 * are; other bilevel images become CCITT G4, colour/gray images JPEG, JPEG 2000 or Flate as
	 * colorImagesCompression says. Burned redactions force decoding.
	 */
	private PDImageXObject createImage(PdfPage p) throws IOException {
		File f = p.getSourceFile();
		// Burning changes pixels, so the JPEG and CCITT pass-through paths below are skipped.
		boolean burn = p.hasRedactions() && paintRedactions();
		ImageOutputUtils.TifCompression compr = _opts.colorImagesCompression;
		if (!burn) {
			byte[] data = Files.readAllBytes(f.toPath());
			// Recognises JPEG data by its start-of-image marker in the first two bytes.
			if (data.length > 2 && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xD8) {
				if (_opts.allowJpegRecompress && compr == ImageOutputUtils.TifCompression.JPEG) {
					float current = JpegHelper.getJpegQuality(new ByteArrayInputStream(data));
					BufferedImage bi = ImageIO.read(new ByteArrayInputStream(data));
					boolean gray = bi.getColorModel().getNumColorComponents() == 1;
					// JpegHelper decides from the current quality, the target quality and whether
					// the image is grayscale; otherwise the original bytes are kept.
					if (JpegHelper.canRecompressJpeg(current, _opts.jpegQuality, gray)) {
						LOG.debug("Recompressing JPEG {} from quality {} to {}", f, current, _opts.jpegQuality);
						data = Jpeg.recompressJpeg(data, _opts.jpegQuality);
					}
				}
				// Embedded as JPEG data without decoding and re-encoding.
				return JPEGFactory.createFromByteArray(_doc, data);
			}
			try {
				// Tries to embed the TIFF page's CCITT data directly; any failure means the file
				// is not such a TIFF and falls through to decoding.
				return CCITTFactory.createFromFile(_doc, f, p.getSourcePageNo());
			} catch (IOException | RuntimeException notCcitt) {
				// not a CCITT compressed TIFF: decode below
			}
		}
		// Reached for burned redactions and for files that were neither JPEG nor CCITT TIFF.
		BufferedImage bi = readImage(f, p.getSourcePageNo());
		if (burn) {
			bi = burnRedactions(bi, p);
		}
		// colorImagesCompression applies only to non-binary images; a binary image stored with
		// more than 1 bit per pixel is first reduced to 1 bit for CCITT.
		if (ImageUtils.isImageBinary(bi)) {
			if (bi.getColorModel().getPixelSize() != 1) {
				bi = ImageUtils.convertToBinaryNoDithering(bi);
			}
			return CCITTFactory.createFromImage(_doc, bi);
		}
		if (compr == ImageOutputUtils.TifCompression.JPEG) {
			return JPEGFactory.createFromImage(_doc, bi, _opts.jpegQuality);
		}
		if (compr == ImageOutputUtils.TifCompression.JPEG2000) {
			return Jpeg2000Factory_PDFBox.createFromImage(_doc, bi, _opts.jpegQuality);
		}
		// Any other compression setting falls back to lossless Flate.
		return LosslessFactory.createFromImage(_doc, bi);
	}

	/**
	 * Reads image number index from a possibly multi-page file, e.g. the third page of a TIFF for
	 * index 2, with the first reader ImageIO offers.
	 */
	private static BufferedImage readImage(File f, int index) throws IOException {
		try (ImageInputStream iis = ImageIO.createImageInputStream(f)) {
			java.util.Iterator<ImageReader> it = ImageIO.getImageReaders(iis);
			if (!it.hasNext()) {
				throw new IOException("Unsupported image file " + f);
			}
			ImageReader r = it.next();
			try {
				r.setInput(iis);
				return r.read(index);
			} finally {
				// The reader is disposed even when reading fails; the stream closes with the outer
				// try.
				r.dispose();
			}
		}
	}

	/** Paints the redaction area (page points, y up) black into the page image. */
	static BufferedImage burnRedactions(BufferedImage bi, PdfPage p) {
		// Indexed images with more than one bit per pixel are redrawn into RGB first, so the
		// painted black is not mapped to the nearest palette entry; 1-bit images stay as they are.
		if (bi.getColorModel() instanceof java.awt.image.IndexColorModel && bi.getColorModel().getPixelSize() > 1) {
			BufferedImage rgb = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_INT_RGB);
			rgb.createGraphics().drawImage(bi, 0, 0, null);
			bi = rgb;
		}
		// Scales page points to pixels and flips y: e.g. a 612 pt wide page in a 2550 px image
		// gives an x scale of about 4.17, and y = 0 pt lands on the bottom edge (pixel y =
		// height).
		AffineTransform ptToPx = new AffineTransform(bi.getWidth() / p.getWidthPt(), 0, 0, -bi.getHeight() / p.getHeightPt(), 0, bi.getHeight());
		Graphics2D g = bi.createGraphics();
		try {
			g.setColor(Color.BLACK);
			g.fill(ptToPx.createTransformedShape(p.getRedactionsAreaAbs()));
		} finally {
			g.dispose();
		}
		return bi;
	}

	// ~ overlay ----------------------------------------------------------------------------------

	private void drawOverlay(PDPage page, PdfPage p) throws IOException {
		// Boxes are drawn here only for image pages; copied PDF pages get them from PdfRedactor.
		boolean redBoxes = p.hasRedactions() && p.getSourceType() == PdfPage.SourceType.Image;
		boolean marks = p._markShapes != null && !p._markShapes.isEmpty();
		// With nothing to draw, no content stream is added to the page.
		if (p.getOcrPage() == null && !redBoxes && !marks) {
			return;
		}
		// APPEND keeps the existing content, and the final true resets the graphics state first so
		// transforms left by the page content do not shift the overlay.
		try (PDPageContentStream cs = new PDPageContentStream(_doc, page, PDPageContentStream.AppendMode.APPEND, _opts.shouldCompressContent(), true)) {
			cs.saveGraphicsState();
			// From here on all overlay drawing is in displayed-page coordinates.
			cs.transform(new Matrix(displayedToUser(page)));
			if (redBoxes) {
				drawRedactionBoxes(cs, page, p);
			}
			if (marks) {
				drawMarkShapes(cs, p);
			}
			drawOcrText(cs, p);
			cs.restoreGraphicsState();
		} catch (PdfGenException e) {
			// A PdfGenException from ocrToPage leaves as an IOException, like other page failures.
			throw new IOException(e);
		}
	}

	/**
	 * Maps the displayed page (rotation applied, origin lower left, in points) to user space.
	 */
	static AffineTransform displayedToUser(PDPage page) {
		PDRectangle box = page.getCropBox();
		float w = box.getWidth();
		float h = box.getHeight();
		AffineTransform at = AffineTransform.getTranslateInstance(box.getLowerLeftX(), box.getLowerLeftY());
		// Normalises negative and large angles, e.g. -90 becomes 270 and 450 becomes 90; angles
		// that are not multiples of 90 fall to default and get no rotation.
		switch (((page.getRotation() % 360) + 360) % 360) {
			case 90:
				// For 90 degrees a displayed point (x, y) maps to (w - y, x).
				at.concatenate(new AffineTransform(0, 1, -1, 0, w, 0));
				break;
			case 180:
				// For 180 degrees (x, y) maps to (w - x, h - y).
				at.concatenate(new AffineTransform(-1, 0, 0, -1, w, h));
				break;
			case 270:
				// For 270 degrees (x, y) maps to (y, h - x).
				at.concatenate(new AffineTransform(0, -1, 1, 0, 0, h));
				break;
			default:
				break;
		}
		return at;
	}

	private void drawRedactionBoxes(PDPageContentStream cs, PDPage page, PdfPage p) throws IOException {
		Area area = p.getRedactionsAreaAbs();
		// The red debug outline is stroked even when the boxes themselves are omitted or
		// transparent.
		if (_opts.debugRedactions) {
			cs.setStrokingColor(Color.RED);
			appendShape(cs, area);
			cs.stroke();
		}
		// These two options draw no visible box; drawOcrText still takes the redacted OCR data.
		if (_opts.ommitRedactionBoxes || _opts.makeRedactionBoxesTransparent) {
			return;
		}
		if (_opts.drawRedactionBoxesAsAnnotations) {
			// One square annotation per separate part of the area, covering that part's bounding
			// box; the page content underneath is left as it is.
			for (Rectangle2D r : boxesOf(area)) {
				PDAnnotationSquareCircle sq = new PDAnnotationSquareCircle(PDAnnotationSquareCircle.SUB_TYPE_SQUARE);
				sq.setRectangle(new PDRectangle((float) r.getX(), (float) r.getY(), (float) r.getWidth(), (float) r.getHeight()));
				sq.setColor(new PDColor(new float[]{0, 0, 0}, PDDeviceRGB.INSTANCE));
				sq.setInteriorColor(new PDColor(new float[]{0, 0, 0}, PDDeviceRGB.INSTANCE));
				sq.setContents("Redaction");
				sq.setPrinted(true);
				page.getAnnotations().add(sq);
			}
			return;
		}
		cs.setNonStrokingColor(Color.BLACK);
		appendShape(cs, area);
		cs.fill();
	}

	/** Bounding boxes of the separate closed parts of an area. */
	private static List<Rectangle2D> boxesOf(Area area) {
		// Each MOVETO starts a new part and closes off the bounds of the previous one, e.g. an
		// area of two disjoint rectangles gives two boxes; SEG_CLOSE adds nothing to the bounds,
		// so it is not handled.
		List<Rectangle2D> res = new ArrayList<>();
		java.awt.geom.Path2D.Double part = null;
		double[] c = new double[6];
		for (PathIterator it = area.getPathIterator(null); !it.isDone(); it.next()) {
			int t = it.currentSegment(c);
			if (t == PathIterator.SEG_MOVETO) {
				if (part != null) {
					res.add(part.getBounds2D());
				}
				part = new java.awt.geom.Path2D.Double();
				part.moveTo(c[0], c[1]);
			} else if (t == PathIterator.SEG_LINETO) {
				part.lineTo(c[0], c[1]);
			} else if (t == PathIterator.SEG_QUADTO) {
				part.quadTo(c[0], c[1], c[2], c[3]);
			} else if (t == PathIterator.SEG_CUBICTO) {
				part.curveTo(c[0], c[1], c[2], c[3], c[4], c[5]);
			}
		}
		if (part != null) {
			res.add(part.getBounds2D());
		}
		return res;
	}

	private void drawMarkShapes(PDPageContentStream cs, PdfPage p) throws IOException {
		// All shapes of one style go into one path that is stroked once with that style's colour
		// and width.
		for (Map.Entry<LineStyle, List<Shape>> e : p._markShapes.entrySet()) {
			LineStyle st = e.getKey();
			cs.setStrokingColor(st.getColor());
			cs.setLineWidth(st.getWidth());
			for (Shape s : e.getValue()) {
				appendShape(cs, s);
			}
			cs.stroke();
		}
	}

	private static void appendShape(PDPageContentStream cs, Shape s) throws IOException {
		float[] c = new float[6];
		// The current point is tracked because the quadratic conversion needs its start point.
		float lastX = 0, lastY = 0;
		for (PathIterator it = s.getPathIterator(null); !it.isDone(); it.next()) {
			switch (it.currentSegment(c)) {
				case PathIterator.SEG_MOVETO:
					cs.moveTo(c[0], c[1]);
					lastX = c[0];
					lastY = c[1];
					break;
				case PathIterator.SEG_LINETO:
					cs.lineTo(c[0], c[1]);
					lastX = c[0];
					lastY = c[1];
					break;
				// PDF paths have no quadratic segments: each cubic control point lies two thirds
				// of the way from an end point towards the quadratic control point, e.g. from
				// (0,0) via (3,3) to (6,0) gives controls (2,2) and (4,2).
				case PathIterator.SEG_QUADTO:
					// quadratic to cubic
					cs.curveTo(lastX + 2f / 3 * (c[0] - lastX), lastY + 2f / 3 * (c[1] - lastY),
							c[2] + 2f / 3 * (c[0] - c[2]), c[3] + 2f / 3 * (c[1] - c[3]), c[2], c[3]);
					lastX = c[2];
					lastY = c[3];
					break;
				case PathIterator.SEG_CUBICTO:
					cs.curveTo(c[0], c[1], c[2], c[3], c[4], c[5]);
					lastX = c[4];
					lastY = c[5];
					break;
				case PathIterator.SEG_CLOSE:
					cs.closePath();
					break;
				default:
					break;
			}
		}
	}

	// ~ OCR text layer ---------------------------------------------------------------------------

	/**
	 * The text layer uses the redacted OCR data when the page has redactions, so no text under a
	 * redaction reaches the PDF. Each word becomes one text block (split further where the font
	 * changes), drawn invisibly and stretched to the word's box.
	 */
	private void drawOcrText(PDPageContentStream cs, PdfPage p) throws IOException, PdfGenException {
		OcrPage ocr = p.hasRedactions() ? p.getRedactedOCR() : p.getOcrPage();
		if (ocr == null) {
			return;
		}
		cs.saveGraphicsState();
		// From here on, coordinates are OCR-space points mapped onto the displayed page.
		cs.transform(new Matrix(ocrToPage(p)));
		for (OcrLine line : ocr.getLines()) {
			List<TextBlock> blocks = new ArrayList<>();
			TextBlock tb = null;
			OcrUnit lastParent = null;
			for (OcrChar c : line.getChars()) {
				// Whitespace and chars without a box end the current block, so words split there.
				if (Character.isWhitespace(c.getChar()) || c.getbBox() == null) {
					tb = null;
					continue;
				}
				// A char joins the current block only if it has the same parent unit as the
				// previous char and the block accepts it; otherwise it starts a new block.
				if (tb != null && c.getParent() == lastParent && tb.isCompatible(c)) {
					tb.append(c);
				} else {
					tb = new TextBlock(c);
					blocks.add(tb);
				}
				lastParent = (OcrUnit) c.getParent();
			}
			// Each line collects its own list of blocks, drawn after the whole line is scanned.
			for (TextBlock b : blocks) {
				drawTextBlock(cs, p, b);
			}
		}
		// Debug boxes share the OCR-mapped coordinates, so they are drawn before the state is
		// restored.
		drawDebugBoxes(cs, p, ocr);
		cs.restoreGraphicsState();
	}

	private void drawTextBlock(PDPageContentStream cs, PdfPage p, TextBlock tb) throws IOException {
		FontInfo fi = tb.getFont();
		if (fi == null) {
			LOG.warn("No font for text block {}, skipped", tb);
			return;
		}
		// The final true asks PDFBox to embed only the subset of glyphs actually used.
		PDFont font = _fonts.get(fi);
		if (font == null) {
			font = PDType0Font.load(_doc, fi.getFont(), true);
			_fonts.put(fi, font);
		}
		String text = tb.getText();
		Rectangle2D bb = tb.getBBox(p);
		// The block's own point size is used when positive, otherwise the box height.
		float size = tb.ptFSize > 0 ? tb.ptFSize : (float) bb.getHeight();
		float baseLine = tb.getBaseLine(p);
		// A baseline outside the box is replaced by one at 20% of the height above its bottom,
		// e.g. a box from y = 100 to 120 gets 104.
		if (baseLine < bb.getMinY() || baseLine > bb.getMaxY()) {
			baseLine = (float) (bb.getMinY() + bb.getHeight() * 0.2);
		}
		// Glyph widths are in thousandths of the font size: e.g. 2500 units at 10 pt is 25 pt.
		float width = font.getStringWidth(text) / 1000f * size;
		cs.beginText();
		// NEITHER paints nothing but keeps the text selectable and searchable; debugStrokeText
		// outlines it instead.
		cs.setRenderingMode(_opts.debugStrokeText ? RenderingMode.STROKE : RenderingMode.NEITHER);
		cs.setFont(font, size);
		// Horizontal scaling is a percentage stretching the text to the box: a 25 pt string in a
		// 50 pt box gets 200; a zero width skips it, since it would divide by zero.
		if (width > 0) {
			cs.setHorizontalScaling((float) (bb.getWidth() / width * 100));
		}
		cs.newLineAtOffset((float) bb.getX(), baseLine);
		cs.showText(text);
		cs.endText();
	}

	/**
	 * OCR space (OCR image size in points, y up) to the displayed page: the rotation/deskew of
	 * the OCR data (worked out on a y-down frame), then scaled to the page size.
	 */
	private static AffineTransform ocrToPage(PdfPage p) throws PdfGenException {
		double ow = p.getOcrWidthPt();
		double oh = p.getOcrHeightPt();
		// For 90 or 270 degrees the rotated OCR frame has width and height exchanged.
		boolean swap = p.getImageOrientationAngle() % 180 != 0;
		double rw = swap ? oh : ow;
		double rh = swap ? ow : oh;
		// Applied last, scaling the rotated frame to the page: e.g. 600 x 800 pt OCR at 90 degrees
		// becomes 800 x 600, and on a 400 x 300 pt page both axes scale by 0.5.
		AffineTransform at = AffineTransform.getScaleInstance(p.getWidthPt() / rw, p.getHeightPt() / rh);
		// Applied after the text transformation, flipping the rotated y-down frame of height rh
		// back to y up.
		at.concatenate(new AffineTransform(1, 0, 0, -1, 0, rh));
		at.concatenate(p.getTextTransformation());
		// Applied first, flipping OCR points from y up into the y-down frame of height oh that the
		// text transformation expects.
		at.concatenate(new AffineTransform(1, 0, 0, -1, 0, oh));
		return at;
	}

	private void drawDebugBoxes(PDPageContentStream cs, PdfPage p, OcrPage ocr) throws IOException {
		// Units are matched by exact class below, so subclasses of a listed class are not
		// outlined.
		Set<Class<?>> classes = new HashSet<>();
		if (_opts.debugZones) classes.add(OcrZone.class);
		if (_opts.debugParagraphs) classes.add(OcrParagraph.class);
		if (_opts.debugLines) classes.add(OcrLine.class);
		if (_opts.debugWords) classes.add(OcrWord.class);
		if (_opts.debugChars) classes.add(OcrChar.class);
		if (_opts.debugClasses != null) {
			for (Class<?> c : _opts.debugClasses) {
				classes.add(c);
			}
		}
		if (classes.isEmpty()) {
			return;
		}
		cs.setStrokingColor(Color.BLUE);
		cs.setLineWidth(0.5f);
		// Walks the whole OCR tree, parents before children; r stays null for units not selected
		// or without a PDF rectangle.
		for (Enumeration<?> e = ocr.preorderEnumeration(); e.hasMoreElements(); ) {
			OcrUnit u = (OcrUnit) e.nextElement();
			Rectangle2D r = classes.contains(u.getClass()) ? p.getPdfRectPt(u) : null;
			if (r != null) {
				cs.addRect((float) r.getX(), (float) r.getY(), (float) r.getWidth(), (float) r.getHeight());
				cs.stroke();
			}
			// Marks selected chars that have a start point with a 1 x 1 pt square centred on the
			// box's (x, y) corner.
			if (_opts.debugStartPoints && u instanceof OcrChar && ((OcrChar) u).getStart() != null && r != null) {
				cs.addRect((float) r.getX() - 0.5f, (float) r.getY() - 0.5f, 1f, 1f);
				cs.stroke();
			}
		}
	}

	// ~ document ---------------------------------------------------------------------------------

	private void finishDocument() throws IOException {
		// Document info comes first, because applyPdfA reads it back into the XMP metadata.
		if (_opts.docInfo != null) {
			applyDocInfo(_opts.docInfo);
		}
		if (_opts.outline != null) {
			PDDocumentOutline outline = new PDDocumentOutline();
			addOutlineItems(outline, _opts.outline, _opts.outline.getRoot());
			_doc.getDocumentCatalog().setDocumentOutline(outline);
		}
		// PDF/A data is written only when a conformance is given and it reports PDF/A.
		if (_opts.pdfaConformance != null && _opts.pdfaConformance.isPDFA()) {
			applyPdfA(_opts.pdfaConformance);
		}
	}

	private void applyDocInfo(PDF_Data.PDFDocInfo di) {
		PDDocumentInformation info = _doc.getDocumentInformation();
		info.setTitle(di.title);
		info.setAuthor(di.author);
		info.setSubject(di.subject);
		info.setKeywords(di.keywords);
		info.setCreator(di.creator);
		info.setProducer(di.producer);
		info.setCreationDate(di.creationDate);
		info.setModificationDate(di.modificationDate);
		if (di.additionalMetadata != null) {
			// Each extra entry becomes a custom info key.
			di.additionalMetadata.forEach(info::setCustomMetadataValue);
		}
		_doc.setDocumentInformation(info);
	}

	/** Children in page order; the root node itself is not an item. */
	private void addOutlineItems(PDOutlineNode parent, PDF_Data.PDFStructure s, PDF_Data.BookmarkNode node) {
		// sort(null) orders the children by the nodes' own compareTo.
		List<PDF_Data.BookmarkNode> children = new ArrayList<>(s.getGraph().successors(node));
		children.sort(null);
		for (PDF_Data.BookmarkNode child : children) {
			PDOutlineItem item = new PDOutlineItem();
			item.setTitle(child.getDesc());
			// A bookmark whose page index is outside the document keeps its title but gets no
			// destination.
			if (child.getPage() >= 0 && child.getPage() < _doc.getNumberOfPages()) {
				PDPageFitDestination dest = new PDPageFitDestination();
				dest.setPage(_doc.getPage(child.getPage()));
				item.setDestination(dest);
			}
			parent.addLast(item);
			// Recursion nests each child's own children under its item.
			addOutlineItems(item, s, child);
		}
	}

	/**
	 * PDF/A identification in the XMP metadata and an sRGB output intent; all fonts of the text
	 * layer are embedded.
	 */
	private void applyPdfA(PDFAConformance c) throws IOException {
		PDDocumentInformation info = _doc.getDocumentInformation();
		StringBuilder x = new StringBuilder();
		x.append("<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>\n")
				.append("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\">\n<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">\n")
				.append("<rdf:Description rdf:about=\"\" xmlns:pdfaid=\"http://www.aiim.org/pdfa/ns/id/\">")
				.append("<pdfaid:part>").append(c.getPart()).append("</pdfaid:part>")
				.append("<pdfaid:conformance>").append(c.getConformance()).append("</pdfaid:conformance></rdf:Description>\n");
		x.append("<rdf:Description rdf:about=\"\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">");
		// Dublin Core entries appear only for info values that are set; title and description use
		// the x-default language alternative.
		if (info.getTitle() != null) {
			x.append("<dc:title><rdf:Alt><rdf:li xml:lang=\"x-default\">").append(xml(info.getTitle())).append("</rdf:li></rdf:Alt></dc:title>");
		}
		if (info.getAuthor() != null) {
			x.append("<dc:creator><rdf:Seq><rdf:li>").append(xml(info.getAuthor())).append("</rdf:li></rdf:Seq></dc:creator>");
		}
		if (info.getSubject() != null) {
			x.append("<dc:description><rdf:Alt><rdf:li xml:lang=\"x-default\">").append(xml(info.getSubject())).append("</rdf:li></rdf:Alt></dc:description>");
		}
		x.append("</rdf:Description>\n<rdf:Description rdf:about=\"\" xmlns:pdf=\"http://ns.adobe.com/pdf/1.3/\">");
		if (info.getProducer() != null) {
			x.append("<pdf:Producer>").append(xml(info.getProducer())).append("</pdf:Producer>");
		}
		if (info.getKeywords() != null) {
			x.append("<pdf:Keywords>").append(xml(info.getKeywords())).append("</pdf:Keywords>");
		}
		x.append("</rdf:Description>\n<rdf:Description rdf:about=\"\" xmlns:xmp=\"http://ns.adobe.com/xap/1.0/\">");
		if (info.getCreator() != null) {
			x.append("<xmp:CreatorTool>").append(xml(info.getCreator())).append("</xmp:CreatorTool>");
		}
		if (info.getCreationDate() != null) {
			x.append("<xmp:CreateDate>").append(xmpDate(info.getCreationDate())).append("</xmp:CreateDate>");
		}
		if (info.getModificationDate() != null) {
			x.append("<xmp:ModifyDate>").append(xmpDate(info.getModificationDate())).append("</xmp:ModifyDate>");
		}
		x.append("</rdf:Description>\n</rdf:RDF>\n</x:xmpmeta>\n<?xpacket end=\"w\"?>");
		PDMetadata md = new PDMetadata(_doc);
		md.importXMPMetadata(x.toString().getBytes(StandardCharsets.UTF_8));
		_doc.getDocumentCatalog().setMetadata(md);

		// The output intent embeds the JVM's built-in sRGB ICC profile.
		PDOutputIntent intent = new PDOutputIntent(_doc, new ByteArrayInputStream(ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData()));
		intent.setInfo("sRGB IEC61966-2.1");
		intent.setOutputCondition("sRGB IEC61966-2.1");
		intent.setOutputConditionIdentifier("sRGB IEC61966-2.1");
		intent.setRegistryName("http://www.color.org");
		_doc.getDocumentCatalog().addOutputIntent(intent);
		// Part 1 output is marked as PDF 1.4; other parts keep the version PDFBox sets.
		if (c.getPart() == 1) {
			_doc.setVersion(1.4f);
		}
	}

	private static String xmpDate(Calendar cal) {
		// XXX writes the zone offset as +01:00, or Z for UTC, the form XMP dates use.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
		f.setTimeZone(cal.getTimeZone());
		return f.format(cal.getTime());
	}

	private static String xml(String s) {
		// & is escaped first so the entities added for <, > and quotes are not escaped twice;
		// apostrophes are left as they are.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
