package com.miriria.tc.model.object;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The recognition engines a recognition profile can use.
 */
public enum RecognitionEngine {
	OCR_TESSERACT,
	OCR_NUANCE,
	OCR_GOOGLE,
	OCR_MICROSOFT,
	DOCUMENTAI_GOOGLE,
	FORM_RECOGNIZER,
	TEXTRACT_AMAZON,
	HYPERSCIENCE,
	ABBYY,
	DEFAULT_BARCODE_READER,
	DEFAULT_BARCODE_READER_LINUX,
	DEFAULT_OMR;

	private static final Map<RecognitionEngine, String> pluginFactories = new ConcurrentHashMap<>();

	/**
	 * Records the plugin whose factory serves the engine; a later registration replaces an earlier one.
	 */
	public static void registerPluginFactory(RecognitionEngine engine, String pluginId) {
		pluginFactories.put(engine, pluginId);
	}
}
