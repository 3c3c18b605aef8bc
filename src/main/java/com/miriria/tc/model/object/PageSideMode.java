package com.miriria.tc.model.object;

/**
 * Whether pages are scanned on one side or on both.
 */
public enum PageSideMode {
	SIMPLEX,
	DUPLEX
}
