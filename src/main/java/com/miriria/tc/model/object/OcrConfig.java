package com.miriria.tc.model.object;

/**
 * Base of the engine specific OCR settings (Tesseract, Nuance).
 */
public abstract class OcrConfig {
}
