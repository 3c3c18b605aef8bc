package scanclient.model.index;

/**
 * Profile of an engine that splits a page stream into documents and assigns form types.
 */
public class DocSplitProfile extends RecognitionProfile {

	private static final long serialVersionUID = -7916212004990045510L;
}
