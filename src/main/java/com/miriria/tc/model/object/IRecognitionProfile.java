package com.miriria.tc.model.object;

/**
 * Script view of a recognition profile.
 */
public interface IRecognitionProfile {

	String getName();

	RecognitionEngine getRecognitionEngine();
}
