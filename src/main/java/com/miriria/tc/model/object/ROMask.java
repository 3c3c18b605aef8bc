package com.miriria.tc.model.object;

/**
 * The print settings that can be made read only; each is one bit of PrintInfo's read-only mask.
 */
public enum ROMask {
	HEADER_FONT,
	HEADER_USE_LINE,
	HEADER_LEFT,
	HEADER_MIDDLE,
	HEADER_RIGHT,
	FOOTER_FONT,
	FOOTER_USE_LINE,
	FOOTER_LEFT,
	FOOTER_MIDDLE,
	FOOTER_RIGHT,
	PRINTING_ANNOTATIONS;

	public int getMask() {
		return 1 << ordinal();
	}
}
