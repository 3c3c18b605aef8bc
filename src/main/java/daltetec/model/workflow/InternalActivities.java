/*
 * Collects string constants shared by the workflow model: activity identifiers, display names of
 * internal steps, script function names, and two fixed sets that classify activities. Both sets
 * are built once from these constants and wrapped as unmodifiable, so adding to them at run time
 * throws UnsupportedOperationException.
 */
package daltetec.model.workflow;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Identifiers of internal activities, names of internal steps and names of
 * script functions. No objects of this class can be created.
 *
 * A "client activity" is one that is executed on the scan client.
 */
public final class InternalActivities {
	private InternalActivities() {
	}

	public static final String SCAN = "com.miriria.scan";
	public static final String INDEX = "com.miriria.index";
	public static final String RELEASE = "com.miriria.release";
	public static final String RUNSCRIPT_SERVER = "com.miriria.runscript.server";
	public static final String FORK = "com.miriria.fork";
	public static final String JOIN = "com.miriria.join";
	public static final String EXTRACT = "com.miriria.extract";
	public static final String CLASSIFY = "com.miriria.classify";
	public static final String OCR = "com.miriria.ocr";
	public static final String DOCSPLIT = "com.miriria.docsplit";
	public static final String IMAGE_ENHANCE = "com.miriria.imageenhance";
	public static final String INFUSE_SEND_FEEDBACK = "com.miriria.infuse.send.feedback";

	/**
	 * Step names are kept apart from activity identifiers; the name for the combined
	 * classification and extraction step has no matching activity constant here.
	 */
	public static final String STEP_NAME_SCAN = "Scan";
	public static final String STEP_NAME_INDEX = "Index";
	public static final String STEP_NAME_RELEASE = "Export";
	public static final String STEP_NAME_FORK = "Fork";
	public static final String STEP_NAME_JOIN = "Join";
	public static final String STEP_NAME_SERVER_SCRIPT = "ServerScript";
	public static final String STEP_NAME_EXTRACT = "Extract";
	public static final String STEP_NAME_CLASSIFY = "Classify";
	public static final String STEP_NAME_OCR = "OCR";
	public static final String STEP_NAME_DOCSPLIT = "DocumentSplit";
	public static final String STEP_NAME_IMAGE_ENHANCE = "ImageEnhancement";
	public static final String STEP_NAME_CLASSIFY_AND_EXTRACT_SMARTBOX = "SmartBoxClassificationAndExtraction";
	public static final String STEP_NAME_INFUSE_SEND_FEEDBACK = "InfuseSendFeedback";

	public static final String RUNSCRIPT_SERVER_FUNCTION = "executeOnServer";
	public static final String INFUSE_SEND_FEEDBACK_FUNCTION = "sendFeedbackMessages";
	public static final String GET_BRANCH_NAME_FUNCTION = "getBranchName";

	/**
	 * The batch-creation activity appears only as a literal, here and in OWN_ACTIVITIES, with no
	 * named constant.
	 */
	public static final Set<String> CLIENT_ACTIVITIES = Collections
			.unmodifiableSet(new HashSet<String>(Arrays.asList("com.miriria.batch.create", INDEX, SCAN)));
	/**
	 * Holds every activity constant declared above plus batch creation, so it also contains each
	 * member of CLIENT_ACTIVITIES.
	 */
	public static final Set<String> OWN_ACTIVITIES = Collections.unmodifiableSet(
			new HashSet<String>(Arrays.asList("com.miriria.batch.create", SCAN, INDEX, RELEASE, RUNSCRIPT_SERVER,
					FORK, JOIN, EXTRACT, CLASSIFY, OCR, DOCSPLIT, IMAGE_ENHANCE, INFUSE_SEND_FEEDBACK)));
}
