// Stand-in for the class of the same name in the "jpegfile" JPEG segment library
// (com.davidjohnburrowes:jpegfile, not on Maven Central): only the members this project calls.
package com.davidjohnburrowes.format.jpeg.component;

/** One component of a frame header. */
public class FrameComponent {
	private final int componentId, horizontalScaling, verticalScaling, quantizationSelector;

	public FrameComponent(int componentId, int horizontalScaling, int verticalScaling, int quantizationSelector) {
		this.componentId = componentId;
		this.horizontalScaling = horizontalScaling;
		this.verticalScaling = verticalScaling;
		this.quantizationSelector = quantizationSelector;
	}

	public int getComponentId() {
		return componentId;
	}

	public int getHorizontalScaling() {
		return horizontalScaling;
	}

	public int getVerticalScaling() {
		return verticalScaling;
	}

	public int getQuantizationSelector() {
		return quantizationSelector;
	}
}
