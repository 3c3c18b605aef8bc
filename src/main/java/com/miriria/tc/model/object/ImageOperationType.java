/*
 * Names the image enhancement operations, one constant per operation; the enum holds no data or
 * behaviour of its own, so a constant's name and declaration order are all it carries.
 */
package com.miriria.tc.model.object;

/**
 * The image enhancement operations; daltetec.model.imaging.ImageOperation.create maps each to its class.
 */
public enum ImageOperationType {
	NOP,
	Rotate,
	EnlargeCanvas,
	SetResolution,
	AutoMagic,
	Exposure,
	ColorBalance,
	ComponentStretch,
	SigmoidCorrection,
	PunchHoleRemoval,
	Deshade,
	LineRemoval,
	Invert,
	Crop,
	BrightnessContrast,
	HistogramEqualization,
	GammaCorrection,
	ContrastStretch,
	BlackHat,
	TopHat,
	MorphologicalGradient,
	Closing,
	Opening,
	Dilation,
	Erosion,
	Despeckle,
	ColorDropout,
	Resize,
	ConvertToGS,
	Binarize,
	AutoRotate,
	BlackBorderRemoval,
	BlankPageDetection,
	Deskew
}
