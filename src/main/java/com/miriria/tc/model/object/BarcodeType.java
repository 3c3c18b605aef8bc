package com.miriria.tc.model.object;

/**
 * Barcode symbologies and the patch codes used to separate batches.
 */
public enum BarcodeType {
	Code39,
	Code39Extended,
	Code93,
	Code128,
	Codabar,
	Interleaved2of5,
	EAN8,
	EAN13,
	UPCA,
	UPCE,
	PDF417,
	QRCode,
	DataMatrix,
	Patch1,
	Patch2,
	Patch3,
	Patch4,
	Patch6,
	PatchT;

	public boolean isPatch() {
		return name().startsWith("Patch");
	}
}
