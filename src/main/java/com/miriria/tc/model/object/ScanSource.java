package com.miriria.tc.model.object;

/**
 * Where the scanner takes its paper from.
 */
public enum ScanSource {
	FLATBED,
	FEEDER
}
