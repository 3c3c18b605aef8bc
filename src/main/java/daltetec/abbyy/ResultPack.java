package daltetec.abbyy;

import daltetec.abbyy.dto.v1.ABIdpDto;
import daltetec.abbyy.dto.v1.ABOcrDto;
import daltetec.model.ocr.OcrPageInfo;

/**
 * A holder for the results of the ABBYY OCR or IDP skillset.
 */
public class ResultPack {
    /**
     * the related transaction (at end of run).
     */
    public ABApi.SkillTransaction tx;
    /**
     * the OCR result holder.
     */
    public OcrPack ocrPack;
    /**
     * the IDP result holder.
     */
    public IdpPack idpPack;
    /**
     * the OCR pages (generated from OCR data).
     */
    public OcrPageInfo[] ocrPages;

    /**
     * Holder for the _IDP_ skill response.
     */
    public static class IdpPack {
        /**
         * the raw (APPLY) response as received from the server.
         */
        public String rawResponse;
        /**
         * the raw fields response.
         */
        public String rawResponseFields;
        /**
         * the IDP response (APPLY), extracted from the direct server response.
         */
        public ABIdpDto.ExtractedDataResponse idpResponse;
    }

    /**
     * Holder for the _OCR_ skill response.
     */
    public static class OcrPack {
        /**
         * the raw (APPLY) response as received from the server.
         */
        public String rawResponse;
        /**
         * the OCR response (APPLY), extracted from the direct server response.
         */
        public ABOcrDto.OcrResponse ocrResponse;
    }
}
