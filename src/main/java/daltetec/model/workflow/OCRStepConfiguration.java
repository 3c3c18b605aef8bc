/*
 * Holds the settings of an OCR workflow step: which recognition profile applies to which document,
 * the retry and error policy, a page count, an optional field mapping and an encoded image choice.
 * getRecognitionProfileForDocument resolves a profile by precedence. A main profile, gated by
 * documentSelection, wins outright; otherwise the per-form-type map is tried, then the
 * per-document-class map, then the any-form-type or no-form-type profile, then the all-documents
 * profile. backup and duplicateInJob give the copy its own maps, and equalsWithStepConfiguration
 * compares every field, which isEmptyConfiguration uses against a freshly built default instance.
 */
package daltetec.model.workflow;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import scanclient.model.Document;
import scanclient.model.Job;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.FormType;
import scanclient.model.index.IndexClass;
import scanclient.model.index.RecognitionProfile;

import daltetec.model.ImageChoice;
import daltetec.model.extraction.mapping.FieldMappingDefinition;

public class OCRStepConfiguration extends StepConfigurationImpl {
	
	/**
	 * Consulted only by getRecognitionProfileForDocument, and only while the main profile is set;
	 * the map and fallback profiles ignore it.
	 */
	public static enum DocumentSelection {
		ALL,				// All documents
		ANY_FORM_TYPE,		// Only documents with form type
		NO_FORM_TYPE;		// Only documents withOUT form type
	};
	
	public static final DocumentSelection DEFAULT_DOCUMENT_SELECTION = DocumentSelection.ALL;
	
	// Default value for OnError
	public static final OnStepError DEFAULT_ON_ERROR = OnStepError.ABORT;
	public static final int DEFAULT_MAX_ATTEMPTS = 3;
	public static final int DEFAULT_RETRY_INTERVAL_SEC = 30;
	
	private DocumentSelection documentSelection = DEFAULT_DOCUMENT_SELECTION;
	/**
	 * When non-null this overrides every other profile field and both maps, so none of them is
	 * consulted during resolution.
	 */
	private RecognitionProfile profile = null;
	/**
	 * Either map may become null through its setter; every method here checks for null before use,
	 * and the add methods recreate the map on demand.
	 */
	private Map<FormType, RecognitionProfile> formTypeMap = new HashMap<FormType, RecognitionProfile>();
	private Map<DocumentClass, RecognitionProfile> docClassMap = new HashMap<DocumentClass, RecognitionProfile>();
	private RecognitionProfile anyFormTypeProfile = null;
	private RecognitionProfile noFormTypeProfile = null;
	private RecognitionProfile allDocsProfile = null;
	private boolean overwriteExistingResults = false;
	private int firstNPages = 0;
	
	private int maxAttempts = DEFAULT_MAX_ATTEMPTS;
	private int retryIntervalSec = DEFAULT_RETRY_INTERVAL_SEC;
	private OnStepError onError = DEFAULT_ON_ERROR;
	
	private FieldMappingDefinition mappingDef = null;
	private boolean rerunMapping = false;
	/**
	 * Kept in encoded form and decoded by getImageChoice on each call; equality compares this raw
	 * string.
	 */
	private String imageChoiceStr = null;

	private boolean invokeEngine = true;	

	@Override
	public OCRStepConfiguration backup() {
		// The maps are copied into new HashMaps so that adding or removing entries on the backup
		// leaves this instance's maps untouched; keys and profile values are still shared
		// references.
		final OCRStepConfiguration clone = (OCRStepConfiguration)super.backup();
		if (formTypeMap != null) {
			clone.formTypeMap = new HashMap<FormType, RecognitionProfile>(formTypeMap);
		}
		if (docClassMap != null) {
			clone.docClassMap = new HashMap<DocumentClass, RecognitionProfile>(docClassMap);
		}
		if (mappingDef != null) {
			clone.mappingDef = mappingDef.backup();
		}
		return clone;
	}
	
	@Override
	public StepConfigurationImpl duplicateInJob(Job otherJob) {
		// Same map copying as backup, but it starts from super.clone and takes mappingDef.clone
		// instead of mappingDef.backup.
		final OCRStepConfiguration clone = (OCRStepConfiguration)super.clone();
		if (formTypeMap != null) {
			clone.formTypeMap = new HashMap<FormType, RecognitionProfile>(formTypeMap);
		}
		if (docClassMap != null) {
			clone.docClassMap = new HashMap<DocumentClass, RecognitionProfile>(docClassMap);
		}
		if (mappingDef != null) {
			clone.mappingDef = mappingDef.clone();
		}
		return clone;
	}
	
	@Override
	public boolean isEmptyConfiguration() {
		// Compare with the default configuration
		return new OCRStepConfiguration().equalsWithStepConfiguration(this);
	}

	@Override
	public boolean equalsWithStepConfiguration(StepConfigurationImpl o) {
		if (!super.equalsWithStepConfiguration(o)) {
			return false;
		}
		OCRStepConfiguration other = (OCRStepConfiguration) o;
		if (documentSelection != other.documentSelection) {
			return false;
		}
		if (!Objects.equals(this.profile, other.profile)) {
			return false;
		}
		// Identical references, including both null, skip the check. Otherwise sizes must match
		// and each key's profile must equal the other map's lookup; for example {A->p1} against
		// {B->p1} fails because the other map returns null for A.
		if (this.formTypeMap != other.formTypeMap) {
			if (this.formTypeMap == null || other.formTypeMap == null) {
				return false;
			}
			if (this.formTypeMap.size() != other.formTypeMap.size()) {
				return false;
			}
			for (FormType ft1 : this.formTypeMap.keySet()) {
				RecognitionProfile rp1 = this.formTypeMap.get(ft1);
				RecognitionProfile rp2 = other.formTypeMap.get(ft1);
				if (!Objects.equals(rp1, rp2)) {
					return false;
				}
			}
		}
		if (this.docClassMap != other.docClassMap) {
			if (this.docClassMap == null || other.docClassMap == null) {
				return false;
			}
			if (this.docClassMap.size() != other.docClassMap.size()) {
				return false;
			}
			for (DocumentClass dc1 : this.docClassMap.keySet()) {
				RecognitionProfile rp1 = this.docClassMap.get(dc1);
				RecognitionProfile rp2 = other.docClassMap.get(dc1);
				if (!Objects.equals(rp1, rp2)) {
					return false;
				}
			}
		}
		if (!Objects.equals(anyFormTypeProfile, other.anyFormTypeProfile)) {
			return false;
		}
		if (!Objects.equals(noFormTypeProfile, other.noFormTypeProfile)) {
			return false;
		}
		if (!Objects.equals(allDocsProfile, other.allDocsProfile)) {
			return false;
		}
		// Plain fields are compared by value; onError is an enum, so identity comparison is
		// enough.
		if ((this.overwriteExistingResults != other.overwriteExistingResults) ||
			(this.firstNPages != other.firstNPages) ||
			(this.maxAttempts != other.maxAttempts) || 
			(this.retryIntervalSec != other.retryIntervalSec) || 
			(this.onError != other.onError) ||
			(this.rerunMapping != other.rerunMapping) ||
			(this.invokeEngine != other.invokeEngine)) {
			return false;
		}
		if (this.mappingDef != other.mappingDef) {
			if (this.mappingDef == null || other.mappingDef == null) {
				return false;
			}
			// Two distinct definitions are compared through equalsWithFieldMappingDefinition
			// rather than equals.
			if (!this.mappingDef.equalsWithFieldMappingDefinition(other.mappingDef)) {
				return false;
			}
		}
		
		if (!Objects.equals(imageChoiceStr, other.imageChoiceStr))
			return false;
		
		return true;
	}
	
	@Override
	public boolean usesIndexClass(IndexClass ic) {
		// Always reports no use, even though docClassMap and formTypeMap key on document classes
		// and form types.
		return false;
	}

	@Override
	public void removeIndexClass(IndexClass ic) {
		// Only document classes are handled; any other IndexClass leaves the configuration
		// unchanged.
		if (ic instanceof DocumentClass) {
			final DocumentClass dc = (DocumentClass)ic;
			if (docClassMap != null) {
				docClassMap.remove(dc);
			}
			if (formTypeMap != null) {
				// Every form type belonging to the removed document class is dropped as well. The
				// iterator's remove is used because removing through the map while looping over
				// its key set would break the iteration.
				for (Iterator<FormType> it = formTypeMap.keySet().iterator(); it.hasNext(); ) {
					final FormType ft = it.next();
					if (Objects.equals(ft.getDocClass(), dc)) {
						// Remove entry from formTypeMap
						it.remove();
					}
				}
			}
		}
	}
	
	public RecognitionProfile getProfile() {
		return profile;
	}
	public void setProfile(RecognitionProfile profile) {
		this.profile = profile;
	}
	
	public DocumentSelection getDocumentSelection() {
		return documentSelection;
	}
	public void setDocumentSelection(DocumentSelection documentSelection) {
		this.documentSelection = documentSelection;
	}

	public Map<FormType, RecognitionProfile> getFormTypeMap() {
		return formTypeMap;
	}
	/**
	 * Stores the caller's map itself, not a copy, so later changes by the caller show through;
	 * null is accepted.
	 */
	public void setFormTypeMap(Map<FormType, RecognitionProfile> formTypeMap) {
		this.formTypeMap = formTypeMap;
	}

	public Map<DocumentClass, RecognitionProfile> getDocClassMap() {
		return docClassMap;
	}
	public void setDocClassMap(Map<DocumentClass, RecognitionProfile> docClassMap) {
		this.docClassMap = docClassMap;
	}

	public RecognitionProfile getAnyFormTypeProfile() {
		return anyFormTypeProfile;
	}
	public void setAnyFormTypeProfile(RecognitionProfile anyFormTypeProfile) {
		this.anyFormTypeProfile = anyFormTypeProfile;
	}

	public RecognitionProfile getNoFormTypeProfile() {
		return noFormTypeProfile;
	}
	public void setNoFormTypeProfile(RecognitionProfile noFormTypeProfile) {
		this.noFormTypeProfile = noFormTypeProfile;
	}	

	public RecognitionProfile getAllDocsProfile() {
		return allDocsProfile;
	}
	public void setAllDocsProfile(RecognitionProfile allDocsProfile) {
		this.allDocsProfile = allDocsProfile;
	}

	public int getFirstNPages() {
		return firstNPages;
	}
	public void setFirstNPages(int firstNPages) {
		this.firstNPages = firstNPages;
	}

	public boolean isOverwriteExistingResults() {
		return overwriteExistingResults;
	}
	public void setOverwriteExistingResults(boolean overwriteExistingResults) {
		this.overwriteExistingResults = overwriteExistingResults;
	}

	public int getMaxStepAttempts() {
		return maxAttempts;
	}
	public void setMaxStepAttempts(int maxAttempts) {
		this.maxAttempts = maxAttempts;
	}

	public int getRetryIntervalSec() {
		return retryIntervalSec;
	}
	public void setRetryIntervalSec(int retryIntervalSec) {
		this.retryIntervalSec = retryIntervalSec;
	}

	public OnStepError getOnError() {
		return onError;
	}
	
	public void setOnError(OnStepError onError) {
		this.onError = onError;
	}

	public FieldMappingDefinition getMappingDefinition() {
		return mappingDef;
	}

	public void setMappingDefinition(FieldMappingDefinition mappingDef) {
		this.mappingDef = mappingDef;
	}

	public boolean isRerunMapping() {
		return rerunMapping;
	}

	public void setRerunMapping(boolean rerunMapping) {
		this.rerunMapping = rerunMapping;
	}
	
	public boolean isInvokeEngine() {
		return invokeEngine;
	}

	public void setInvokeEngine(boolean invokeEngine) {
		this.invokeEngine = invokeEngine;
	}

	public String getImageChoiceString() {
		return imageChoiceStr;
	}
	
	public void setImageChoiceString(String imageChoiceStr) {
		this.imageChoiceStr = imageChoiceStr;
	}
	
	public ImageChoice getImageChoice() {
		return ImageChoice.decode(imageChoiceStr);
	}
	
	public RecognitionProfile getRecognitionProfileForDocument(Document document) {
		// Only the document's form type matters, and a null form type takes the no-form-type path.
		return getRecognitionProfileForDocument(document.getFormType());
	}
	public RecognitionProfile getRecognitionProfileForDocument(FormType formType) {
		// Is there a main OCR profile defined?
		if (profile != null) {
			// The main profile is returned for ALL, for ANY_FORM_TYPE with a form type, and for
			// NO_FORM_TYPE without one. For example, NO_FORM_TYPE with a form type makes all three
			// clauses true, so null is returned without falling back to the maps.
			if ((formType == null || documentSelection != DocumentSelection.ANY_FORM_TYPE) && 
				(formType != null || documentSelection != DocumentSelection.NO_FORM_TYPE) && 
				documentSelection != DocumentSelection.ALL) {
				// Document not selected
				return null;
			}
			return profile;
		}
		
		// Most specific first: the exact form type, then its document class, then the catch-all
		// for any form type.
		if (formType != null) {
			final RecognitionProfile formTypeProfile = (formTypeMap != null) ? formTypeMap.get(formType) : null;
			if (formTypeProfile != null) {
				return formTypeProfile;
			}
			
			// The document class comes from the form type itself, so one document-class entry
			// covers all of its form types that have no entry of their own.
			final RecognitionProfile docClassProfile = (docClassMap != null) ? docClassMap.get(formType.getDocClass()) : null;
			if (docClassProfile != null) {
				return docClassProfile;
			}
			
			if (anyFormTypeProfile != null) {
				return anyFormTypeProfile;
			}
		} else {
			if (noFormTypeProfile != null) {
				return noFormTypeProfile;
			}
		}
		
		// Reached from both branches, so the all-documents profile is the last fallback whether or
		// not a form type is present.
		if (allDocsProfile != null) {
			return allDocsProfile;
		}
		
		// No OCR profile defined
		return null;
	}
	
	public void clearFormTypeProfiles() {
		if (formTypeMap != null) {
			formTypeMap.clear();
		}
	}
	public void addFormTypeProfile(FormType formType, RecognitionProfile profile) {
		// Recreated here in case setFormTypeMap(null) was called; the same applies to
		// addDocumentClassProfile.
		if (formTypeMap == null) {
			formTypeMap = new HashMap<>();
		}
		formTypeMap.put(formType, profile);
	}
	
	public void clearDocClassProfiles() {
		if (docClassMap != null) {
			docClassMap.clear();
		}
	}
	public void addDocumentClassProfile(DocumentClass dc, RecognitionProfile profile) {
		if (docClassMap == null) {
			docClassMap = new HashMap<>();
		}
		docClassMap.put(dc, profile);
	}
	
	public boolean usesRecognitionProfile(RecognitionProfile recognProfile) {
		// Compared with Objects.equals, the four single-profile fields are checked first, then the
		// map values through containsValue.
		if (Objects.equals(profile, recognProfile)) {
			return true;
		}
		if (Objects.equals(allDocsProfile, recognProfile)) {
			return true;
		}
		if (Objects.equals(anyFormTypeProfile, recognProfile)) {
			return true;
		}
		if (Objects.equals(noFormTypeProfile, recognProfile)) {
			return true;
		}
		if (formTypeMap != null && formTypeMap.containsValue(recognProfile)) {
			return true;
		}
		if (docClassMap == null) {
			return false;
		}
		return docClassMap.containsValue(recognProfile);
	}
	
	public boolean usesRecognitionProfileWithName(String name) {
		// Matches by name with String.equals, so a different profile instance carrying the same
		// name also counts as used.
		if (profile != null && profile.getName().equals(name)) {
			return true;
		}
		if (allDocsProfile != null && allDocsProfile.getName().equals(name)) {
			return true;
		}
		if (anyFormTypeProfile != null && anyFormTypeProfile.getName().equals(name)) {
			return true;
		}
		if (noFormTypeProfile != null && noFormTypeProfile.getName().equals(name)) {
			return true;
		}
		if (formTypeMap != null) {
			for (RecognitionProfile rp : formTypeMap.values()) {
				if (rp.getName().equals(name)) {
					return true;
				}
			}
		}
		if (docClassMap != null) {
			for (RecognitionProfile rp : docClassMap.values()) {
				if (rp.getName().equals(name)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public Set<RecognitionProfile> getAllRecognitionProfiles() {
		// A HashSet collapses a profile used in several places into one entry, and the returned
		// set is new, so changing it does not alter the configuration.
		final Set<RecognitionProfile> result = new HashSet<RecognitionProfile>();
		if (this.profile != null) {
			result.add(this.profile);
		}
		if (allDocsProfile != null) {
			result.add(allDocsProfile);
		}
		if (anyFormTypeProfile != null) {
			result.add(anyFormTypeProfile);
		}
		if (noFormTypeProfile != null) {
			result.add(noFormTypeProfile);
		}
		if (formTypeMap != null) {
			result.addAll(formTypeMap.values());
		}
		if (docClassMap != null) {
			result.addAll(docClassMap.values());
		}
		return result;
	}
	
}
