/*
 * Holds the parameter names, defaults and enumerations for the image-export release destination,
 * plus string codecs for OCR and auto-annotation settings. The encode and decode pairs turn a
 * settings object into one string whose fields are joined by CONFIG_DELIM, and back, so it can be
 * stored as a plain parameter value. createImagesReleaseDestination builds a ReleaseDestination
 * whose parameter list comes from the PARAM_ names and defaults, and it uses the createParam
 * helpers for several entries. Every member is static, and no mutable state is shared between
 * calls.
 */
package daltetec.model.release;

import com.miriria.tc.model.object.NuanceOcrConfig;
import com.miriria.tc.model.object.OcrConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ImagesReleaseCommon {
	
	/**
	 * Passed as the handler class name by createImagesReleaseDestination; because it is a plain
	 * string, renaming that class is not caught by the compiler.
	 */
	public static final String HANDLER_CLASS_NAME = "scanserver.released.dests.ImagesRelease";

	/**
	 * Names under which each parameter is registered in createImagesReleaseDestination; changing a
	 * value changes the name written into new destination definitions.
	 */
	public static final String PARAM_MAX_THREADS = "MaxConcurrentThreads";
	public static final String PARAM_FORMAT = "ImageFormat";
	public static final String PARAM_IMAGE_CONVERSION = "ImageConversion";
	public static final String PARAM_BW_COMPR = "BinaryCompression";
	public static final String PARAM_CLR_COMPR ="ColorCompression"; 
	public static final String PARAM_JPEG_QUALITY = "JPegQuality";
	public static final String PARAM_OUTPUT_DIR = "OutputDirectory";
	public static final String PARAM_SKIPFIRSTPAGE = "SkipFirstPage";
	public static final String PARAM_OUTPUT_FILENAME = "OutputFilename";
	public static final String PARAM_ANNOTATIONS = "AnnotationsOutput";
	public static final String PARAM_ANNOTATIONS_FILES = "AnnotationsFiles";
	public static final String PARAM_MERGEPDFS = "MergePdfs";
	public static final String PARAM_OCR_SETTINGS = "OcrSettings";
	public static final String PARAM_AUTO_ANNOT_SETTINGS = "AutoAnnotateSettings";
	public static final String PARAM_OCR_MAX_ERROR_PERCENTAGE = "OcrMaxErrorPercentage";
	public static final String PARAM_OCR_PROFILE_NAME = "OcrProfileName";
	public static final String PARAM_LEVEL = "Level";
	public static final String PARAM_PDF_PROPERTIES = "PdfProperties";
	public static final String PARAM_PDF_BOOKMARK = "PdfBookmark";
	public static final String PARAM_IMAGE_ALIAS = "ImageAlias";
	public static final String PARAM_DUPLICATE_ACTION = "DuplicateAction";

	/**
	 * DEF_ANNOTATIONS, DEF_LEVEL, DEF_DUPLICATE_ACTION and DEF_OCR_MAX_ERROR_PERCENTAGE also seed
	 * parameter defaults below, as name() or decimal strings.
	 */
	public static final int DEF_MAX_THREADS = 1;
	public static final boolean DEF_MULTIPAGE = true;
	public static final boolean DEF_SKIPFIRSTPAGE = false;
	public static final ImageOutputUtils.AnnotationsOutput DEF_ANNOTATIONS = ImageOutputUtils.AnnotationsOutput.BURN;
	public static final boolean DEF_ANNOTATIONS_FILES = false;
	public static final String DEF_OUTPUT_FILENAME = "${ID}-${PageAbsoluteIndex}";
	public static final boolean DEF_MERGEPDFS = false;
	public static final int DEF_OCR_MAX_ERROR_PERCENTAGE = 0;
	public static final Level DEF_LEVEL = Level.DOCUMENT;
	public static final DuplicateAction DEF_DUPLICATE_ACTION = DuplicateAction.RENAME;

	/**
	 * Allowed values of PARAM_IMAGE_CONVERSION; createParamImageConversion uses
	 * IMAGE_CONVERSION_NONE as the default.
	 */
	public static final String IMAGE_CONVERSION_NONE		= "NO_CONVERSION";
	public static final String IMAGE_CONVERSION_BINARY		= "BINARY_NO_DITHERING";
	public static final String IMAGE_CONVERSION_BINARY_DITHERING = "BINARY_WITH_DITHERING";

	
	/**
	 * Names registered with setOutVars on the destination.
	 */
	public static final String OUTPARAM_PATH = "ImageOutputPath";
	public static final String OUTPARAM_FILES = "GeneratedFiles";
	public static final String OUTPARAM_LEVEL = "RunLevel";
	
	
	/**
	 * DEF_LEVEL.name() is the default text of PARAM_LEVEL, so renaming a constant changes that
	 * stored string.
	 */
	public static enum Level {
		DOCUMENT, PAGE, WORKNODE;
	}
	
	/**
	 * DEF_DUPLICATE_ACTION.name() is stored as the PARAM_DUPLICATE_ACTION default, so constant
	 * names double as configuration text.
	 */
	public static enum DuplicateAction {
		RENAME, ERROR_AND_FAIL, SKIP_AND_LOG, OVERWRITE;
	}

	// -----------------------------------------------------------------------------
	// OcrConfig encoding/decoding implementation
	// -----------------------------------------------------------------------------
	private static final String CONFIG_DELIM = "<<delim>>";
	/**
	 * Type tag written as the first field of an encoded OCR config; decodeOcrConfig chooses the
	 * subclass by comparing field 0 with these.
	 */
	private static final String OCR_CONFIG_ID_TESSERACT = "TESSERACT";
	private static final String OCR_CONFIG_ID_NUANCE = "NUANCE";

	/**
	 * Null gives an empty string, which decodeOcrConfig maps back to null; an OcrConfig of neither
	 * handled subtype also yields an empty string. A Tesseract config encodes as
	 * TESSERACT<<delim>><languages>, then <<delim>>key=value per property.
	 */
	public static String encodeOcrConfig(OcrConfig config) {
		if (config == null) return "";
		
		StringBuilder s = new StringBuilder();
		
		if (config instanceof TesseractOcrConfig) {
			TesseractOcrConfig toc = (TesseractOcrConfig) config;
			
			// Tesseract features profile type
			s.append(OCR_CONFIG_ID_TESSERACT).append(CONFIG_DELIM);
			
			// Language list
			s.append(TesseractOcrConfig.languagesAsString(toc.getLanguages()));
			
			// Tesseract engine parameters (optional)
			Properties props = toc.getTesseractProperties();
			// Properties are appended in the iteration order of Properties.entrySet, which is
			// unspecified; the String casts throw ClassCastException if a key or value is not a
			// String.
			if (props != null && !props.isEmpty()) {
				for (Map.Entry<Object, Object> entry : props.entrySet()) {
					s.append(CONFIG_DELIM);
					s.append((String)entry.getKey()).append("=").append((String)entry.getValue());
				}
			}
		}
		
		else if (config instanceof NuanceOcrConfig) {
			NuanceOcrConfig noc = (NuanceOcrConfig) config;
			
			// Nuance features profile type
			s.append(OCR_CONFIG_ID_NUANCE).append(CONFIG_DELIM);
			
			// OCR mode
			s.append(noc.getMode().name()).append(CONFIG_DELIM);
			// The third field depends on the mode: the language string for the three language
			// modes, the expression for SINGLE_LANG_EXPR. With the engine name last, a Nuance
			// config becomes NUANCE<<delim>>MODE<<delim>>value<<delim>>ENGINE.
			switch (noc.getMode()) {
				case MULTI_LANG:
				case SINGLE_LANG:
				case SINGLE_LANG_AUTO:
					// Single language or list of languages
					s.append(noc.getLanguagesAsString());
					break;
				case SINGLE_LANG_EXPR:
					// Single language expression
					s.append(noc.getSingleLangExpression());
					break;
				default:
					throw new RuntimeException("Unknown NuanceOcrMode: " + noc.getMode());
			}

			// Nuance OCR engine
			s.append(CONFIG_DELIM).append(noc.getEngine().name());
		}

		return s.toString();
	}

	/**
	 * Inverse of encodeOcrConfig: null or empty input returns null, and an unrecognised type tag
	 * throws.
	 */
	public static OcrConfig decodeOcrConfig(String s) {
		if (s == null || s.isEmpty()) {
			return null;
		}
		
		// String.split takes a regular expression, but the delimiter contains no metacharacters,
		// so it matches literally; trailing empty fields are dropped by this one-argument split.
		String[] arr = s.split(CONFIG_DELIM);
		if (arr == null || arr.length == 0) {
			throw new RuntimeException("Unparsable OcrConfig: " + s);
		}

		if (arr[0].equals(OCR_CONFIG_ID_TESSERACT)) {
			TesseractOcrConfig toc = new TesseractOcrConfig();
			
			// A Tesseract string needs at least the type tag and the language field.
			if (arr.length < 2) throw new RuntimeException("Incomplete OcrConfig for Tesseract: " + s);
			
			// Language list
			List<String> lList = TesseractOcrConfig.languagesFromString(arr[1]);
			toc.setLanguages(lList);
			
			// Tesseract engine parameters (optional)
			Properties props = new Properties();
			// Every field after the language list is read as one engine property.
			for (int i=2; i<arr.length; ++i) {
				String pair = arr[i];
				// Each property must split into exactly two parts on '=', otherwise decoding
				// throws: "a=b" passes, while "a=" splits to just ["a"], because trailing empties
				// are dropped, and throws.
				String[] pairArr = pair.split("=");
				if (pairArr.length != 2) {
					throw new RuntimeException("Failed to extract name-value for Tesseract property " + pair); 
				}
				props.setProperty(pairArr[0], pairArr[1]);
			}
			// With no property fields, the config keeps whatever properties TesseractOcrConfig
			// starts with.
			if (!props.isEmpty()) toc.setTesseractProperties(props);
			
			return toc;
		}
		
		else if (arr[0].equals(OCR_CONFIG_ID_NUANCE)) {
			NuanceOcrConfig noc = new NuanceOcrConfig();

			// OCR mode
			NuanceOcrConfig.NuanceOcrLangMode mode = NuanceOcrConfig.NuanceOcrLangMode.valueOf(arr[1]);
			noc.setMode(mode);
			switch (mode) {
				case MULTI_LANG:
				case SINGLE_LANG:
				case SINGLE_LANG_AUTO:
					// Single language or list of languages
					noc.setLanguagesFromString(arr[2]);
					break;
				case SINGLE_LANG_EXPR:
					// Single language expression
					noc.setSingleLangExpression(arr[2]);
					break;
				default:
					throw new RuntimeException("Unknown NuanceOcrMode: " + mode);
			}

			// Nuance OCR engine (defaults to ACCURATE when missing)
			if (arr.length > 3) {
				NuanceOcrConfig.NuanceOcrEngine engine = NuanceOcrConfig.NuanceOcrEngine.valueOf(arr[3]);
				noc.setEngine(engine);
			} else {
				noc.setEngine(NuanceOcrConfig.NuanceOcrEngine.ACCURATE);
			}

			return noc;
		}

		else {
			// Any other first field, including an unrelated string with no delimiter, ends here.
			throw new RuntimeException("Unknown OcrConfig: " + arr[0]);
		}
	}
	
	// -----------------------------------------------------------------------------
	// Auto-annotation settings
	// -----------------------------------------------------------------------------
	
	public static enum AutoAnnotateAnchor {
		/**
		 * Flags are (left, right, top, bottom). In all nine constants at most one flag per axis is
		 * true, and both false means centred on that axis; Center has all four false.
		 */
		TopLeft		(true, false, true, false),
		TopMiddle	(false, false, true, false),
		TopRight	(false, true, true, false),
		MiddleLeft	(true, false, false, false),
		Center		(false, false, false, false),
		MiddleRight	(false, true, false, false),
		BottomLeft	(true, false, false, true),
		BottomMiddle(false, false, false, true),
		BottomRight	(false, true, false, true);
		
		private final boolean left;
		private final boolean right;
		private final boolean top;
		private final boolean bottom;
		
		AutoAnnotateAnchor(boolean l, boolean r, boolean t, boolean b) {
			left = l;
			right = r;
			top = t;
			bottom = b;
		}
		
		public boolean isLeft() { return left; }
		public boolean isRight() { return right; }
		public boolean isTop() { return top; }
		public boolean isBottom() { return bottom; }
	}

	public static enum AutoAnnotateUnits {
		Inches, Centimetres; 
	}	
	
	/**
	 * Immutable value holder; encodeAutoAnnotateConfig writes its fields in the same order the
	 * decoder reads them back.
	 */
	public static class AutoAnnotateConfig {
		public final AutoAnnotateAnchor anchor;
		public final AutoAnnotateUnits units;
		public final float distX;
		public final float distY;
		public final String fontName;
		public final int fontStyle;
		public final int fontSize;
		public final int fontColor;
		public final String expression;
		
		public AutoAnnotateConfig(AutoAnnotateAnchor anchor, AutoAnnotateUnits units, float distX, float distY, String fontName, int fontStyle, int fontSize, int fontColor, String expression) {
			this.anchor = anchor;
			this.units = units;
			this.distX = distX;
			this.distY = distY;
			this.fontName = fontName;
			this.fontStyle = fontStyle;
			this.fontSize = fontSize;
			this.fontColor = fontColor;
			this.expression = expression;
		}
	}
	
	/**
	 * Writes six delimiter-separated fields: anchor, units, distX, distY, the font packed as
	 * name:style:size:color, and the expression. TopLeft, Inches, 0.5, 1.0, font Serif/1/12/0 and
	 * expression X give
	 * TopLeft<<delim>>Inches<<delim>>0.5<<delim>>1.0<<delim>>Serif:1:12:0<<delim>>X. A null
	 * expression is written as the text "null".
	 */
	public static String encodeAutoAnnotateConfig(AutoAnnotateConfig config) {
		StringBuilder sb = new StringBuilder();
		
		sb.append(config.anchor.name()).append(CONFIG_DELIM);
		sb.append(config.units.name()).append(CONFIG_DELIM);
		sb.append(Float.toString(config.distX)).append(CONFIG_DELIM);
		sb.append(Float.toString(config.distY)).append(CONFIG_DELIM);
		sb.append(config.fontName).append(":").append(config.fontStyle).append(":").append(config.fontSize).append(":").append(config.fontColor);
		sb.append(CONFIG_DELIM);
		sb.append(config.expression);
		
		return sb.toString();
	}
	
	public static AutoAnnotateConfig decodeAutoAnnotateConfig(String s) {
		// The limit of 6 keeps any delimiter inside the expression within the last part, and it
		// keeps a trailing empty expression, which the one-argument split would drop.
		String[] parts = s.split(CONFIG_DELIM, 6);
		if (parts.length < 6) throw new RuntimeException("Unparsable AutoAnnotateConfig: " + s);
		
		try {
			AutoAnnotateAnchor anchor = AutoAnnotateAnchor.valueOf(parts[0]);
			AutoAnnotateUnits units = AutoAnnotateUnits.valueOf(parts[1]);
			float distX = Float.parseFloat(parts[2]);
			float distY = Float.parseFloat(parts[3]);
			String fontParams = parts[4];
			// The limit of 4 leaves any further colons inside the colour part, where
			// Integer.parseInt then rejects them; fewer than four parts throws.
			String[] fontParts = fontParams.split(":", 4);
			if (fontParts.length < 4) throw new Exception("Unparsable font specification: " + fontParams);
			String fontName = fontParts[0];
			int fontStyle = Integer.parseInt(fontParts[1]);
			int fontSize = Integer.parseInt(fontParts[2]);
			int fontColor = Integer.parseInt(fontParts[3]);
			String expression = parts[5];
			
			return new AutoAnnotateConfig(anchor, units, distX, distY, fontName, fontStyle, fontSize, fontColor, expression);
		} catch (Exception ex) {
			throw new RuntimeException("Error while parsing AutoAnnotateConfig: " + s, ex);
		}
	}
	
	// -----------------------------------------------------------------------------
	// Various utility methods
	// -----------------------------------------------------------------------------
	public static ReleaseDestination createImagesReleaseDestination(boolean excludeAnnotations) {
		// Builds a new destination on each call; excludeAnnotations leaves out PARAM_ANNOTATIONS,
		// PARAM_ANNOTATIONS_FILES and PARAM_AUTO_ANNOT_SETTINGS, and the remaining parameters go
		// into the list in the order added here.
		ReleaseDestination dest = new ReleaseDestination("Images Export", HANDLER_CLASS_NAME);
		dest.setDescription("Images export to disk files");
		// The helper class is named as a string, so renaming that class is not caught by the
		// compiler.
		dest.setConfigurationHelperClass("scanclient.gui.release.ReleaseImagesSetupPanel");
		
		dest.setOutVars(new String[] {OUTPARAM_PATH, OUTPARAM_FILES, OUTPARAM_LEVEL});
		
		List<ReleaseParam> params = new ArrayList<ReleaseParam>();

		params.add(createParamMaxThreads());
		params.add(new ReleaseParam(PARAM_FORMAT, "File format", ImageOutputUtils.ImageFormat.TIFF.name(), true, false));

		params.add(createParamImageConversion());
		params.add(new ReleaseParam(PARAM_BW_COMPR, "Binary images compression", ImageOutputUtils.TifCompression.CCITT_T_6.name(), true, false));
		params.add(new ReleaseParam(PARAM_CLR_COMPR, "Color images compression", ImageOutputUtils.TifCompression.JPEG.name(), true, false));
		// The default is the string "90", inside the 1 to 100 range given in the label.
		params.add(new ReleaseParam(PARAM_JPEG_QUALITY, "JPeg quality (1-100)", "90", true, false));
		
		if (!excludeAnnotations) {
			params.add(new ReleaseParam(PARAM_ANNOTATIONS, "Annotations Output", DEF_ANNOTATIONS.name(), true, false));
			params.add(new ReleaseParam(PARAM_ANNOTATIONS_FILES, "Create xml file with annotations for each image file", Boolean.toString(false), true, false));
		}
		
		params.add(createParamLevel());
		params.add(new ReleaseParam(PARAM_OUTPUT_DIR, "Image output directory", "", true, false));
		params.add(new ReleaseParam(PARAM_OUTPUT_FILENAME, "Output filename", "", true, false));
		params.add(createParamDuplicateAction());
		// Optionally skip the first page of each document
		params.add(new ReleaseParam(PARAM_SKIPFIRSTPAGE, "Skip first page of each document", "no", true, false));
		
		// Include e-Document PDFs
		params.add(new ReleaseParam(PARAM_MERGEPDFS, "Include e-Document PDF files", "false", true, false));
		
		// Uses the eight-argument ReleaseParam constructor with an empty default; the decoded form
		// of its value is the encodeOcrConfig string, where empty means no OCR config.
		params.add(new ReleaseParam(PARAM_OCR_SETTINGS, "OCR Settings", "", false, false, false, true));
		if (!excludeAnnotations) {
			params.add(new ReleaseParam(PARAM_AUTO_ANNOT_SETTINGS, "Add auto-annotation", "", false, false, false, true));
		}

		params.add(createParamOcrMaxErrorPerc());
		params.add(createParamOcrProfileName());
		
		params.add(createParamPdfProperties());
		params.add(createParamPdfBookmark());
		params.add(createParamImageAlias());
		
		dest.setParameters(params);
		
		return dest;
	}

	/**
	 * These factories are public and return a new ReleaseParam on each call, so code outside this
	 * class can build the same parameter definitions.
	 */
	public static ReleaseParam createParamMaxThreads() {
		return new ReleaseParam(PARAM_MAX_THREADS, "Maximum concurrent threads", "", true, true, false, false);
	}

	public static ReleaseParam createParamOcrMaxErrorPerc() {
		return new ReleaseParam(PARAM_OCR_MAX_ERROR_PERCENTAGE, "OCR maximum error percentage", Integer.toString(DEF_OCR_MAX_ERROR_PERCENTAGE), true, false, false, true);
	}
	
	public static ReleaseParam createParamImageConversion() {
		return new ReleaseParam(PARAM_IMAGE_CONVERSION, "Image conversion", IMAGE_CONVERSION_NONE, true, false, false, true);
	}

	public static ReleaseParam createParamOcrProfileName() {
		return new ReleaseParam(PARAM_OCR_PROFILE_NAME, "OCR profile name", "", true, false, false, true);
	}

	public static ReleaseParam createParamLevel() {
		return new ReleaseParam(PARAM_LEVEL, "Export level", DEF_LEVEL.name(), true, false, false, true);
	}

	public static ReleaseParam createParamPdfProperties() {
		return new ReleaseParam(PARAM_PDF_PROPERTIES, "PDF properties", "", false, false, false, true);
	}

	public static ReleaseParam createParamPdfBookmark() {
		return new ReleaseParam(PARAM_PDF_BOOKMARK, "PDF bookmark", "", false, false, false, true);
	}

	public static ReleaseParam createParamImageAlias() {
		return new ReleaseParam(PARAM_IMAGE_ALIAS, "Image Alias", "", false, false, false, true);
	}
	
	public static ReleaseParam createParamDuplicateAction() {
		return new ReleaseParam(PARAM_DUPLICATE_ACTION, "Duplicate Action", DEF_DUPLICATE_ACTION.name(), false, false, false, true);
	}	
}
