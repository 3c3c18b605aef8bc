package com.miriria.tc.model.object;

/**
 * Script view of a scan profile.
 */
public interface IScanProfile {

	String getName();

	ScanSource getSource();

	byte[] getCustomData();
}
