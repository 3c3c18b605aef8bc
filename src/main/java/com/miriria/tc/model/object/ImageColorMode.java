package com.miriria.tc.model.object;

/**
 * Colour depth of an image: one bit per pixel, grey levels, or full colour.
 */
public enum ImageColorMode {
	BINARY,
	GRAY,
	COLOR
}
