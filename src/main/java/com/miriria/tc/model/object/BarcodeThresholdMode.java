package com.miriria.tc.model.object;

/**
 * How a barcode reader binarizes the image: on its own, at the fixed ThresholdLevel, or adapting locally.
 */
public enum BarcodeThresholdMode {
	Automatic,
	Fixed,
	Adaptive
}
