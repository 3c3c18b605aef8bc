/*
 * Callback run when recognition of an index field completes, given the document, field, existing
 * extraction data and new result.
 */
package scanclient.model.index;

import java.util.List;

import scanclient.model.Document;
import scanclient.model.ExtractionData;

import daltetec.scripting.ScriptingException;

@FunctionalInterface
public interface IndexFieldRecognitionCallback {

	void indexFieldRecognitionCompleted(Document d, Field f, List<ExtractionData> existingEds, ExtractionData newEd) throws ScriptingException;
}
