// Stand-in for the class of the same name in the "jpegfile" JPEG segment library
// (com.davidjohnburrowes:jpegfile, not on Maven Central): only the members this project calls.
package com.davidjohnburrowes.format.jpeg.marker;

import com.davidjohnburrowes.format.jpeg.component.SosComponentSpec;

/** Start of scan header. */
public class SosSegment extends MarkerSegment {
	public SosSegment(int markerId, byte[] payload) {
		super(markerId, payload);
	}

	public int getComponentSpecCount() {
		return u8(0);
	}

	public SosComponentSpec getComponentSpec(int index) {
		int o = 1 + index * 2;
		return new SosComponentSpec(u8(o), u8(o + 1) >> 4, u8(o + 1) & 0x0f);
	}

	private int tail(int i) {
		return u8(1 + getComponentSpecCount() * 2 + i);
	}

	public int getSpectralSelectionStart() {
		return tail(0);
	}

	public int getSpectralSelectionEnd() {
		return tail(1);
	}

	public int getSuccessiveApproximationHigh() {
		return tail(2) >> 4;
	}

	public int getSuccessiveApproximationLow() {
		return tail(2) & 0x0f;
	}
}
