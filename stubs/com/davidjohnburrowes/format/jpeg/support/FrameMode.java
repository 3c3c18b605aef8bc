// Stand-in for the class of the same name in the "jpegfile" JPEG segment library
// (com.davidjohnburrowes:jpegfile, not on Maven Central): only the members this project calls.
package com.davidjohnburrowes.format.jpeg.support;

/** The coding process a SOFn marker announces; the value is the marker byte. */
public enum FrameMode {
	BASELINE(0xC0), EXTENDED(0xC1), PROGRESSIVE(0xC2), LOSSLESS(0xC3), DIFFERENTIAL_SEQUENTIAL(0xC5),
	DIFFERENTIAL_PROGRESSIVE(0xC6), DIFFERENTIAL_LOSSLESS(0xC7), EXTENDED_ARITHMETIC(0xC9),
	PROGRESSIVE_ARITHMETIC(0xCA), LOSSLESS_ARITHMETIC(0xCB), DIFFERENTIAL_SEQUENTIAL_ARITHMETIC(0xCD),
	DIFFERENTIAL_PROGRESSIVE_ARITHMETIC(0xCE), DIFFERENTIAL_LOSSLESS_ARITHMETIC(0xCF);

	private final int value;

	FrameMode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static FrameMode fromMarker(int marker) {
		for (FrameMode m : values())
			if (m.value == marker)
				return m;
		throw new IllegalArgumentException("Not a SOF marker: " + marker);
	}
}
