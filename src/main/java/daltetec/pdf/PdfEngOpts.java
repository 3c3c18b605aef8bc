package daltetec.pdf;

import annotations.rendering.views.RubberStampGenerator;

import daltetec.model.release.ImageOutputUtils;

/**
 * Class for specific pdf configuration options
 */
public class PdfEngOpts {

	/** Should be fullfilled PDFA required level or not*/
	public PDFAConformance pdfaConformance = PDFAConformance.NONE;

	/** Document Information like Author, Title ... */
	public PDF_Data.PDFDocInfo docInfo;

	/** PDF bookmarks **/
	public PDF_Data.PDFStructure outline;

	/**
	 * Redaction settings that go with the redaction box flags below.
	 */
	public PdfRedactor.RedactionOptions _optRedaction = new PdfRedactor.RedactionOptions();

	public boolean ommitRedactionBoxes = false;
	public boolean makeRedactionBoxesTransparent = false;
	public boolean drawRedactionBoxesAsAnnotations = false;

	/**
	 * Forces pdf generator to rotate whole image instead of finding coordinates
	 */
	@Deprecated
	public boolean rotateImageNotText = false;

	/**
	 * Forces pdf generator to use less memory
	 */
	public boolean useLessMemory = false;

	/**
	 * Only the constructor that takes it sets this; the no-argument constructor leaves it null.
	 */
	public RubberStampGenerator rsGen;

	/** What compression to use for color or grayscale images */
	public ImageOutputUtils.TifCompression colorImagesCompression = null;

	/**
	 * Quality for JPEG images.
	 */
	public float jpegQuality = 0.8f;

	/**
	 * Read from the allowJpegRecompress system property when the object is built, defaulting to
	 * true. parseBoolean ignores case, and any value other than "true" means false.
	 */
	public boolean allowJpegRecompress = Boolean.parseBoolean(System.getProperty("allowJpegRecompress", "True"));

	// ~ DEBUG ~ //

	/**
	 * Debug output; also disables content compression
	 * 
	 * @deprecated ! ! ! for debugging only ! ! !
	 */
	@Deprecated
	public boolean debug;

	/**
	 * Do not compress PDF content.
	 */
	public boolean debugNoCompression;

	/**
	 * Show zones
	 */
	public boolean debugZones;

	/**
	 * Show paragraphs
	 */
	public boolean debugParagraphs;

	/**
	 * Show lines
	 */
	public boolean debugLines;

	/**
	 * Show words
	 */
	public boolean debugWords;

	/**
	 * Show characters
	 */
	public boolean debugChars;

	/**
	 * Use Stroke text operations to render text
	 */
	public boolean debugStrokeText = false;

	/**
	 * Show start points
	 */
	public boolean debugStartPoints;

	/**
	 * Show redactions
	 */
	public boolean debugRedactions;

	/** Which classes to debug */
	public Class[] debugClasses;

	/**
	 * Default constructor
	 * 
	 * @deprecated does not do anything
	 */
	@Deprecated
	public PdfEngOpts() {
	}

	/**
	 * Pass null only if no rubber stamps are rendered.
	 */
	public PdfEngOpts(RubberStampGenerator rsGen) {
		this.rsGen = rsGen;
	}

	/**
	 * Compression is on unless either debug or debugNoCompression is set.
	 */
	public boolean shouldCompressContent() {
		return !debugNoCompression && !debug;
	}

}
