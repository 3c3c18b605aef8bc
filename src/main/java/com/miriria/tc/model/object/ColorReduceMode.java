package com.miriria.tc.model.object;

/**
 * How a rendered colour image is reduced before it is stored.
 */
public enum ColorReduceMode {
	COLOR,
	GRAY,
	BINARY_WITH_DITHERING,
	BINARY_WITHOUT_DITHERING;

	/**
	 * Binary images reduce with or without dithering as asked; grey and colour keep their mode.
	 */
	public static ColorReduceMode fromImageColorMode(ImageColorMode mode, boolean binaryDithering) {
		switch (mode) {
		case BINARY:
			return binaryDithering ? BINARY_WITH_DITHERING : BINARY_WITHOUT_DITHERING;
		case GRAY:
			return GRAY;
		default:
			return COLOR;
		}
	}
}
