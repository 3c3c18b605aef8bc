/*
 * Maps a recognition profile to the schema fields its extraction engine can return. An OCR profile
 * with entity output switched off gets an empty list at once. Otherwise the engine selects which
 * profile parameter names the prebuilt model, and that model's field enum becomes the list. An
 * engine with no case below also gives an empty list.
 */
package daltetec.extract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import scanclient.model.index.OCRProfile;
import scanclient.model.index.RecognitionProfile;

public class IntelligentExtractionUtils {

    /**
     * The early return hands back a modifiable ArrayList, while every other path returns a
     * fixed-size Arrays.asList view.
     */
    public static List<ExtractedSchemaField> getKnownEntityNames(RecognitionProfile rp) {
        List<ExtractedSchemaField> entities = new ArrayList<>();
        // Only an OCRProfile has the includes-entities flag; other profile types go straight to
        // the engine switch.
        if(rp instanceof OCRProfile) {
            if (! ((OCRProfile) rp).isIncludesEntities()) return entities;
        }

        ExtractedSchemaField[] fields = new ExtractedSchemaField[0];

        // A profile parameter that cannot be resolved leaves the field list empty
        switch (rp.getEngine()) {
            case FORM_RECOGNIZER: {
                try {
                    AzureFormRecognizerPrebuiltModel model = AzureFormRecognizerPrebuiltModel.valueOf(rp.getParameter("formrec_model"));
                    // A model with no case here leaves fields as the empty array.
                    switch (model) {
                        case INVOICES: fields = AzureFormRecognizerInvoiceField.values(); break;
                        case BUSINESS_CARDS: fields = AzureFormRecognizerBusinessCardField.values(); break;
                        case IDENTIFICATION_CARDS: fields = AzureFormRecognizerIdentificationCardField.values(); break;
                        case SALES_RECEIPTS: fields = AzureFormRecognizerReceiptField.values(); break;
                        case W2_TAX: fields = AzureFormRecognizerW2FormField.values(); break;
                        case HEALTH_INSURANCE_CARDS: fields = AzureFormRecognizerHealthInsuranceCardField.values(); break;
                        case US_TAX_1098: fields = AzureFormRecognizerUSTax1098FormField.values(); break;
                        case US_TAX_1098T: fields = AzureFormRecognizerUSTax1098TFormField.values(); break;
                        case US_TAX_1098E: fields = AzureFormRecognizerUSTax1098EFormField.values(); break;
                        case CONTRACTS: fields = AzureFormRecognizerContractModelField.values(); break;
                    }
                }
                catch (Exception ignored) {}

                break;
            }

            case DOCUMENTAI_GOOGLE: {
                try {
                    GoogleDocumentAIProcessorType docaiType = GoogleDocumentAIProcessorType.valueOf(rp.getParameter("docai_processor_type"));
                    // Only the invoice processor type yields fields; any other valid type leaves
                    // the list empty.
                    if(docaiType.equals(GoogleDocumentAIProcessorType.INVOICE)) {
                        fields = DocumentAIInvoiceField.values();
                    }
                }
                catch (Exception ignored) {}
                break;
            }

            case ABBYY:
                try {
                    // Here the model constant supplies its own field array through getFields.
                    fields = AbbyyIdpPrebuiltModel.valueOf(rp.getParameter("abbyy_idpskill_type")).getFields();
                }
                catch (Exception ignored) {}
                break;
            case TEXTRACT_AMAZON:
                try {
                    // Only the expense API has fields; any other valid API value sets an empty
                    // array.
                    fields = AmazonTextractApi.valueOf(rp.getParameter("amazon_textract_api")) == AmazonTextractApi.EXPENSE ? AmazonTextractExpenseField.values() : new ExtractedSchemaField[]{};
                }
                catch (Exception ignored) {}
                break;
        }

        return Arrays.asList(fields);
    }

}
