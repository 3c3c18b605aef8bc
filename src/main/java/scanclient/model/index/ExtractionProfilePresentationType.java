/*
 * Translates between the categories of recognition profile shown to users and the actual profile
 * objects and engines. valueOf classifies an existing profile by its class, its engine and, for
 * OCR profiles, its intelligent flag. getEngine gives the engine each constant stands for, and
 * createRecognitionProfile builds a new profile of the matching class, sets its flags and assigns
 * that engine. toString uses the shared static translator when one is set.
 */
package scanclient.model.index;

import com.miriria.tc.model.object.RecognitionEngine;

import scanclient.util.translate.Translator;

/**
 * An enumeration of the recognition profile types as presented to users.
 * Abstracts away details of recognition profile/engine combinations.
 */
public enum ExtractionProfilePresentationType {
	
	/** Used to differentiate groups of recognition profiles */
	PROFILE_GROUP,
	
	/**
	 * Each Windows/Linux pair shares an engine (DEFAULT_BARCODE_READER or
	 * DEFAULT_BARCODE_READER_LINUX), so only the profile class tells a barcode constant from a
	 * patch-code one.
	 */
	DEFAULT_BARCODE_WINDOWS,
	DEFAULT_PATCHCODE_WINDOWS,
	
	DEFAULT_BARCODE_LINUX,
	DEFAULT_PATCHCODE_LINUX,
	
	/**
	 * Several engines appear twice, as a plain OCR constant and as an _EXTRACTION constant; the
	 * OCRProfile intelligent flag decides which one a profile maps to.
	 */
	DEFAULT_OCR,
	NUANCE_OCR,
	MICROSOFT_OCR,
	GOOGLE_OCR,
	TEXTRACT_AMAZON_OCR,
	TEXTRACT_AMAZON_EXTRACTION,
	DOCUMENTAI_GOOGLE_OCR,
	DOCUMENTAI_GOOGLE_EXTRACTION,
	MICROSOFT_FORM_RECOGNIZER_OCR,
	MICROSOFT_FORM_RECOGNIZER_EXTRACTION,
	HYPERSCIENCE,
	ABBYY,
	ABBYY_EXTRACTION,
	DEFAULT_OMR,
	
	DOCUMENTAI_GOOGLE_DOCUMENT_SPLIT,
	MICROSOFT_FORM_DOCUMENT_SPLIT,
	;
	
	/**
	 * Static and shared by every constant; while it is null, toString falls back to the constant
	 * name.
	 */
	public static Translator translator = null;

	@Override
	public String toString() {
		return translator == null ? super.toString() : translator.enumToString(this);
	}
	
	/**
	 * Several constants share an engine, so the engine alone cannot be mapped back to a constant.
	 * PROFILE_GROUP, and any constant without a case, gives null, which is why
	 * createRecognitionProfile handles groups before calling this.
	 */
	public RecognitionEngine getEngine() {
		switch(this) {
		case DEFAULT_BARCODE_WINDOWS:
			return RecognitionEngine.DEFAULT_BARCODE_READER;
		case DEFAULT_PATCHCODE_WINDOWS:
			return RecognitionEngine.DEFAULT_BARCODE_READER;
		case DEFAULT_BARCODE_LINUX:
			return RecognitionEngine.DEFAULT_BARCODE_READER_LINUX;
		case DEFAULT_PATCHCODE_LINUX:
			return RecognitionEngine.DEFAULT_BARCODE_READER_LINUX;
		case DEFAULT_OCR:
			return RecognitionEngine.OCR_TESSERACT;
		case NUANCE_OCR:
			return RecognitionEngine.OCR_NUANCE;
		case MICROSOFT_OCR:
			return RecognitionEngine.OCR_MICROSOFT;
		case GOOGLE_OCR:
			return RecognitionEngine.OCR_GOOGLE;
		case DEFAULT_OMR:
			return RecognitionEngine.DEFAULT_OMR;
		case TEXTRACT_AMAZON_OCR:
			return RecognitionEngine.TEXTRACT_AMAZON;
		case TEXTRACT_AMAZON_EXTRACTION:
			return RecognitionEngine.TEXTRACT_AMAZON;
		case DOCUMENTAI_GOOGLE_OCR:
			return RecognitionEngine.DOCUMENTAI_GOOGLE;
		case DOCUMENTAI_GOOGLE_EXTRACTION:
			return RecognitionEngine.DOCUMENTAI_GOOGLE;
		case MICROSOFT_FORM_RECOGNIZER_OCR:
			return RecognitionEngine.FORM_RECOGNIZER;
		case MICROSOFT_FORM_RECOGNIZER_EXTRACTION:
			return RecognitionEngine.FORM_RECOGNIZER;
		case HYPERSCIENCE:
			return RecognitionEngine.HYPERSCIENCE;
		case ABBYY:
			return RecognitionEngine.ABBYY;
		case ABBYY_EXTRACTION:
			return RecognitionEngine.ABBYY;
		case DOCUMENTAI_GOOGLE_DOCUMENT_SPLIT:
			return RecognitionEngine.DOCUMENTAI_GOOGLE;
		case MICROSOFT_FORM_DOCUMENT_SPLIT:
			return RecognitionEngine.FORM_RECOGNIZER;
		case PROFILE_GROUP:
			return null;
		default:
			return null;
		}
	}
	
	/**
	 * Gets the ExtractionProfilePresentationType associated with the RecognitionProfile.
	 * It may return null if the RecognitionProfile and its engine types are not associated with one of the configured profile presentation types.
	 * 
	 * @param recognitionProfile The RecognitionProfile to get the presentation type for.
	 * @return The ExtractionProfilePresentationType associated with the RecognitionProfile, or null if unable to be associated.
	 */
	public static ExtractionProfilePresentationType valueOf(RecognitionProfile recognitionProfile) {
		// A null profile throws here. A null engine on an OCRProfile throws NullPointerException
		// at the enum switch below.
		RecognitionEngine reType = recognitionProfile.getEngine();
		
		// The checks run in order, and the first class that matches decides the result.
		if (recognitionProfile instanceof RecognitionProfileGroup) {
			return PROFILE_GROUP;
		}
		else if (recognitionProfile instanceof PatchCodeRecognitionProfile) {
			// For example, a patch-code profile on DEFAULT_BARCODE_READER_LINUX gives
			// DEFAULT_PATCHCODE_LINUX; any other engine falls through to the null at the end.
			if (reType == RecognitionEngine.DEFAULT_BARCODE_READER)
				return DEFAULT_PATCHCODE_WINDOWS;
			else if (reType == RecognitionEngine.DEFAULT_BARCODE_READER_LINUX)
				return DEFAULT_PATCHCODE_LINUX;
		}
		else if (recognitionProfile instanceof BarcodeRecognitionProfile) {
			if (reType == RecognitionEngine.DEFAULT_BARCODE_READER)
				return DEFAULT_BARCODE_WINDOWS;
			else if (reType == RecognitionEngine.DEFAULT_BARCODE_READER_LINUX)
				return DEFAULT_BARCODE_LINUX;
		}
		else if (recognitionProfile instanceof OCRProfile) {
			switch (reType) {
			case OCR_TESSERACT:
				return DEFAULT_OCR;
			case OCR_GOOGLE:
				return GOOGLE_OCR;
			case OCR_MICROSOFT:
				return MICROSOFT_OCR;
			case OCR_NUANCE:
				return NUANCE_OCR;
			// A Textract profile with intelligent set to true gives TEXTRACT_AMAZON_EXTRACTION,
			// and with it false gives TEXTRACT_AMAZON_OCR. HYPERSCIENCE below ignores the flag.
			case TEXTRACT_AMAZON: {
				OCRProfile ocrProfile = (OCRProfile) recognitionProfile;
				return ocrProfile.isIntelligent() ? TEXTRACT_AMAZON_EXTRACTION : TEXTRACT_AMAZON_OCR;
			}
			case DOCUMENTAI_GOOGLE: {
				OCRProfile ocrProfile = (OCRProfile) recognitionProfile;
				return ocrProfile.isIntelligent() ? DOCUMENTAI_GOOGLE_EXTRACTION : DOCUMENTAI_GOOGLE_OCR;
			}
			case FORM_RECOGNIZER: {
				OCRProfile ocrProfile = (OCRProfile) recognitionProfile;
				return ocrProfile.isIntelligent() ? MICROSOFT_FORM_RECOGNIZER_EXTRACTION : MICROSOFT_FORM_RECOGNIZER_OCR;
			}
			case HYPERSCIENCE:
				return HYPERSCIENCE;
			case ABBYY: {
				OCRProfile ocrProfile = (OCRProfile) recognitionProfile;
				return ocrProfile.isIntelligent() ? ABBYY_EXTRACTION : ABBYY;
			}
			default:
				break;
			}
		}
		else if (recognitionProfile instanceof DocSplitProfile) {
			if(reType == RecognitionEngine.DOCUMENTAI_GOOGLE)
				return DOCUMENTAI_GOOGLE_DOCUMENT_SPLIT;
			else {
				if(reType == RecognitionEngine.FORM_RECOGNIZER)
					return MICROSOFT_FORM_DOCUMENT_SPLIT;
			}
		}
		else if (recognitionProfile instanceof OMRProfile) {
			// OMR profiles map to DEFAULT_OMR whatever their engine.
			return DEFAULT_OMR;
		}
		
		return null;
	}
	
	/**
	 * Creates a new default-initialized RecognitionProfile for this type.
	 * @return A new default-initialized RecognitionProfile for this type.
	 */
	public RecognitionProfile createRecognitionProfile() {
		
		// Groups get no engine, because getEngine returns null for PROFILE_GROUP.
		if(this == PROFILE_GROUP)
			return new RecognitionProfileGroup();
		
		RecognitionProfile recogProfile;
		
		// the engine the created recognition profile is used with
		RecognitionEngine extractionEngine = getEngine();
		
		switch (this) {
		case DEFAULT_BARCODE_WINDOWS:
		case DEFAULT_BARCODE_LINUX:
			recogProfile = new BarcodeRecognitionProfile();
			break;
			
		case DEFAULT_PATCHCODE_WINDOWS:
		case DEFAULT_PATCHCODE_LINUX:
			recogProfile = new PatchCodeRecognitionProfile();
			break;
			
		case DEFAULT_OCR:
			recogProfile = new OCRProfile();
			((OCRProfile) recogProfile).setIncludesOcr(true);
			((OCRProfile) recogProfile).setIncludesEntities(false);
			break;
			
		case NUANCE_OCR:
		case MICROSOFT_OCR:
		case GOOGLE_OCR:
		// Unlike DEFAULT_OCR, these leave the includes flags at whatever OCRProfile sets by
		// default.
		case ABBYY:
			recogProfile = new OCRProfile();
			break;
			
		case DEFAULT_OMR:
			recogProfile = new OMRProfile();
			break;
			
		// Setting intelligent makes valueOf map the new profile back to the same constant; for
		// example, ABBYY_EXTRACTION creates an intelligent OCRProfile on ABBYY, which valueOf
		// returns as ABBYY_EXTRACTION.
		case DOCUMENTAI_GOOGLE_EXTRACTION:
		case MICROSOFT_FORM_RECOGNIZER_EXTRACTION:
		case TEXTRACT_AMAZON_EXTRACTION:
		case HYPERSCIENCE:
		case ABBYY_EXTRACTION:
			recogProfile = new OCRProfile();
			((OCRProfile) recogProfile).setIntelligent(true);
			((OCRProfile) recogProfile).setIncludesOcr(true);
			((OCRProfile) recogProfile).setIncludesEntities(true);
			break;
		case TEXTRACT_AMAZON_OCR:
		case DOCUMENTAI_GOOGLE_OCR:
		case MICROSOFT_FORM_RECOGNIZER_OCR:
			recogProfile = new OCRProfile();
			((OCRProfile) recogProfile).setIncludesOcr(true);
			((OCRProfile) recogProfile).setIncludesEntities(false);
			break;
			
		case DOCUMENTAI_GOOGLE_DOCUMENT_SPLIT:
		case MICROSOFT_FORM_DOCUMENT_SPLIT:
			recogProfile = new DocSplitProfile();
			break;
			
		default:
			// Every current constant except PROFILE_GROUP has a case, so this is reached only by a
			// constant added without one.
			throw new RuntimeException("Invalid recognition profile type " + this);
		}
		
		// The engine comes from getEngine, so the two switches must stay in step for each
		// constant.
		recogProfile.setEngine(extractionEngine);
		return recogProfile;
	}
}
