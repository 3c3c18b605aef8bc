/*
 * Holds the service host, a key, a language and a chosen prebuilt model (plus a custom model id)
 * for a Form Recognizer-style engine. getConfigFromProfile fills an instance from a
 * RecognitionProfile's named parameters, and getModelId later maps the stored model enum to the
 * model id string sent to the service. The public size constants are only declared here for other
 * code to read.
 */
package daltetec.microsoft;

import java.util.Objects;

import scanclient.model.index.RecognitionProfile;
import scanclient.util.EncryptUtils;

import daltetec.extract.AzureFormRecognizerPrebuiltModel;

public class MicrosoftEngineConfig {
    private static final String OCR_MODEL_ID = "prebuilt-read";
    private static final String GENERAL_MODEL_ID = "prebuilt-document";
    private static final String LAYOUT_MODEL_ID = "prebuilt-layout";
    private static final String INVOICE_MODEL_ID = "prebuilt-invoice";
    private static final String W2_MODEL_ID = "prebuilt-tax.us.w2";
    private static final String RECEIPT_MODEL_ID = "prebuilt-receipt";
    private static final String BUSINESS_CARD_MODEL_ID = "prebuilt-businessCard";
    private static final String ID_CARD_MODEL_ID = "prebuilt-idDocument";

    /**
     * No method in this class checks these width and height bounds against anything.
     */
    public static final int MAX_WIDTH = 10_000;
    public static final int MAX_HEIGHT = 10_000;
    public static final int MIN_WIDTH = 50;
    public static final int MIN_HEIGHT = 50;
    /**
     * Evaluates to 52,428,799, one less than 50 * 1024 * 1024.
     */
    public static final int MAX_FILE_SIZE = 50 * 1024 * 1024 - 1;
    
    private String host;
    private String key;
    private String language;
    private AzureFormRecognizerPrebuiltModel model;
    /**
     * Filled only by getConfigFromProfile and only when the model is CUSTOM, so it stays null for
     * every other model.
     */
    private String customModelId;
    
    public MicrosoftEngineConfig() { }
    
    public MicrosoftEngineConfig(String host, String key) {
        this.host = host;
        this.key = key;
    }
    
    public String getHost() {
        return host;
    }
    
    public void setHost(String host) {
        this.host = host;
    }

    public String getKey() {
        return key;
    }

    public AzureFormRecognizerPrebuiltModel getModel() {
        return model;
    }

    /**
     * The model must be set first: switching on a null model throws NullPointerException. For
     * CUSTOM the result is customModelId, which is null if the profile had no
     * formrec_custom_model_id.
     */
    public String getModelId() {
        switch (model) {
        case OCR:
            return OCR_MODEL_ID;
        case INVOICES:
            return INVOICE_MODEL_ID;
        case SALES_RECEIPTS:
            return RECEIPT_MODEL_ID;
        case BUSINESS_CARDS:
            return BUSINESS_CARD_MODEL_ID;
        case IDENTIFICATION_CARDS:
            return ID_CARD_MODEL_ID;
        case W2_TAX:
            return W2_MODEL_ID;
        case GENERAL_DOCUMENT:
            return GENERAL_MODEL_ID;
        case LAYOUT:
            return LAYOUT_MODEL_ID;
        case CUSTOM:
            return customModelId;
        default:
            // Reached only by enum constants not listed in the cases above.
            throw new IllegalArgumentException("Unsupported intelligent API model " + model.name());
        }
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLanguage() {
        return language;
    }

    @Override
    public String toString() {
        return "MicrosoftOcrConfig{" +
                "host=" + host +
                ", key=" + (key == null ? null : "****") +
                ", language=" + language +
                ", model=" + model +
                ", customModelId=" + customModelId +
                "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        MicrosoftEngineConfig that = (MicrosoftEngineConfig) o;
        // Model and customModelId are left out, so configs that differ only in model compare equal
        // and hash alike.
        return Objects.equals(host, that.host) && Objects.equals(key, that.key) && Objects.equals(language, that.language);
    }

    @Override
    public int hashCode() {
        return Objects.hash(host, key, language);
    }

    public static MicrosoftEngineConfig getConfigFromProfile(RecognitionProfile profile) {
        // The stored key is the decrypted value of the microsoft_key parameter, not the raw
        // profile text.
        MicrosoftEngineConfig config = new MicrosoftEngineConfig(profile.getParameter("microsoft_host"),
                EncryptUtils.decryptString(profile.getParameter("microsoft_key")));
        if (profile.getParameter("formrec_model") != null) {
            // valueOf needs the parameter to match a constant name exactly, otherwise it throws
            // IllegalArgumentException.
            config.model = AzureFormRecognizerPrebuiltModel.valueOf(profile.getParameter("formrec_model"));
        }
        // When formrec_model is absent the model stays null, so this check is false and getModelId
        // would fail later.
        if (config.model == AzureFormRecognizerPrebuiltModel.CUSTOM) {
            config.customModelId = profile.getParameter("formrec_custom_model_id");
        }
        return config;
    }
}
