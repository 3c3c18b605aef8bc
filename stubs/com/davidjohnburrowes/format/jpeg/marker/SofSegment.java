// Stand-in for the class of the same name in the "jpegfile" JPEG segment library
// (com.davidjohnburrowes:jpegfile, not on Maven Central): only the members this project calls.
package com.davidjohnburrowes.format.jpeg.marker;

import com.davidjohnburrowes.format.jpeg.component.FrameComponent;
import com.davidjohnburrowes.format.jpeg.support.FrameMode;

/** Start of frame SOF0..SOF15 (not DHT, JPG, DAC). */
public class SofSegment extends MarkerSegment {
	public SofSegment(int markerId, byte[] payload) {
		super(markerId, payload);
	}

	public FrameMode getFrameMode() {
		return FrameMode.fromMarker(getMarkerId());
	}

	public int getSamplePrecision() {
		return u8(0);
	}

	public int getImageHeight() {
		return u16(1);
	}

	public int getImageWidth() {
		return u16(3);
	}

	public int getComponentCount() {
		return u8(5);
	}

	public FrameComponent getComponent(int index) {
		int o = 6 + index * 3;
		return new FrameComponent(u8(o), u8(o + 1) >> 4, u8(o + 1) & 0x0f, u8(o + 2));
	}
}
