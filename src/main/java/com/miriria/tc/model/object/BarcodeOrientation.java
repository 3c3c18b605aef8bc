package com.miriria.tc.model.object;

/**
 * Reading directions a barcode reader searches.
 */
public enum BarcodeOrientation {
	LeftToRight,
	RightToLeft,
	TopToBottom,
	BottomToTop,
	Diagonal
}
