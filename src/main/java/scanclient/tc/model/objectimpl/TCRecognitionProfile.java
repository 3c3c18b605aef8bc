/*
 * Wraps a RecognitionProfile as an IRecognitionProfile, passing the name and engine lookups
 * straight through to the wrapped profile.
 */
package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.IRecognitionProfile;
import com.miriria.tc.model.object.RecognitionEngine;

import scanclient.model.index.RecognitionProfile;

public class TCRecognitionProfile extends TCObject<RecognitionProfile> implements IRecognitionProfile {

	private final RecognitionProfile recognitionProfile;
	
	public TCRecognitionProfile(RecognitionProfile rp, TCContext ctx) {
		super(ctx);
		this.recognitionProfile = rp;
	}

	@Override
	public RecognitionProfile getWrappedObject() {
		return recognitionProfile;
	}

	@Override
	public String getName() {
		return recognitionProfile.getName();
	}
	
	/**
	 * The engine comes from the wrapped profile's getEngine, unchanged.
	 */
	@Override
	public RecognitionEngine getRecognitionEngine() {
		return recognitionProfile.getEngine();
	}
}
