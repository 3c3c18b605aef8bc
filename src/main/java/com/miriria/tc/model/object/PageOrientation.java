/*
 * Page orientations; PORTRAIT is the default in RasterizationImportOptions.
 */
package com.miriria.tc.model.object;

public enum PageOrientation {
	PORTRAIT,
	LANDSCAPE
}
