/*
 * Decides which extracted document types a document-split profile can produce, and whether two
 * profiles would produce the same set. Both methods read the profile's engine and, for the Google
 * DocumentAI engine, the "docai_processor_type" parameter parsed through
 * GoogleDocumentAIProcessorType.valueOf. Only the PROCUREMENT and LENDING processor types map to a
 * type list; everything else yields no known types.
 */
package daltetec.docsplit;

import com.miriria.tc.model.object.RecognitionEngine;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import scanclient.model.index.DocSplitProfile;
import scanclient.util.StringUtils;

import daltetec.extract.GoogleDocumentAIProcessorType;

public class DocumentSplitUtils {

    /**
     * Returns an empty list when the profile is null, uses another engine, has no processor type
     * parameter, or names a processor type other than the two handled here.
     */
    public static List<ExtractedDocumentType> getKnownDocumentTypes(final DocSplitProfile dsp) {
        if (dsp != null && dsp.getEngine() == RecognitionEngine.DOCUMENTAI_GOOGLE) {
            // The same parameter key is read in knownDocumentTypesAreEqual; the two must stay in
            // step.
            final String procTypeParam = dsp.getParameter("docai_processor_type");
            // A null or empty parameter becomes null, so it matches neither branch below; a
            // non-empty value is handed to valueOf unchecked.
            final GoogleDocumentAIProcessorType procType = StringUtils.nullOrEmpty(procTypeParam)
                                                                   ? null
                                                                   : GoogleDocumentAIProcessorType.valueOf(procTypeParam);
            if (procType == GoogleDocumentAIProcessorType.PROCUREMENT) {
                // values() yields a new array per call, and Arrays.asList wraps it in a fixed-size
                // list, so callers cannot add or remove entries.
                return Arrays.asList(DocumentAIProcurementDocumentType.values());
            }
            else if (procType == GoogleDocumentAIProcessorType.LENDING) {
                return Arrays.asList(DocumentAILendingDocumentType.values());
            }
        }

        // Collections.emptyList() is immutable, so callers must not try to add to the result.
        return Collections.emptyList();
    }

    /**
     * Two profiles compare equal by reference, or when both use the Google DocumentAI engine with
     * the same parsed processor type, including both having none.
     */
    public static boolean knownDocumentTypesAreEqual(final DocSplitProfile docsplitProfile1, final DocSplitProfile docsplitProfile2) {
        if (docsplitProfile1 == docsplitProfile2) {
            return true;
        }
        if (docsplitProfile1 == null || docsplitProfile2 == null) {
            return false;
        }
        if (docsplitProfile1.getEngine() != docsplitProfile2.getEngine()) {
            return false;
        }
        if (docsplitProfile1.getEngine() == RecognitionEngine.DOCUMENTAI_GOOGLE) {
            final String procTypeParam1 = docsplitProfile1.getParameter("docai_processor_type");
            final GoogleDocumentAIProcessorType procType1 = StringUtils.nullOrEmpty(procTypeParam1)
                                                            ? null
                                                            : GoogleDocumentAIProcessorType.valueOf(procTypeParam1);
            final String procTypeParam2 = docsplitProfile2.getParameter("docai_processor_type");
            final GoogleDocumentAIProcessorType procType2 = StringUtils.nullOrEmpty(procTypeParam2)
                                                            ? null
                                                            : GoogleDocumentAIProcessorType.valueOf(procTypeParam2);
            // Two profiles that both lack the parameter compare equal here, which matches both
            // getting an empty list from getKnownDocumentTypes.
            return procType1 == procType2;
        }
        // Reached for any non-Google engine, so two different profiles that share such an engine
        // still return false.
        return false;
    }

}
