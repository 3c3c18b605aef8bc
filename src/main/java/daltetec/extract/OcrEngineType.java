/*
 * The OCR engines that can be chosen.
 */
package daltetec.extract;

public enum OcrEngineType {

    Nuance, RecoStar, Tesseract;

}
