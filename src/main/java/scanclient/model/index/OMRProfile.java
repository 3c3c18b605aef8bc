package scanclient.model.index;

/**
 * Profile of the optical mark reader (check boxes).
 */
public class OMRProfile extends RecognitionProfile {

	private static final long serialVersionUID = 2113245808004751046L;
}
