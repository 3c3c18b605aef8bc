package com.miriria.tc.model.object;

/**
 * How imported image files are converted: colour mode (binary with or without dithering) and the
 * resolution and longest edge they are reduced to (0 keeps the image's own). The values come from
 * the job's stored settings.
 */
public class ImageImportOptions implements Cloneable {

	/**
	 * Importing with DEFAULT leaves images as they are.
	 */
	public static final ImageImportOptions DEFAULT = new ImageImportOptions();

	protected ImageColorMode imagesMode = ImageColorMode.COLOR;
	protected boolean binaryDithering = false;
	protected int dpi = 0;
	protected int maxEdgeSize = 0;

	public ImageColorMode getImagesMode() {
		return imagesMode;
	}

	public boolean isBinaryDithering() {
		return binaryDithering;
	}

	public int getDpi() {
		return dpi;
	}

	public int getMaxEdgeSize() {
		return maxEdgeSize;
	}

	@Override
	public ImageImportOptions clone() {
		try {
			return (ImageImportOptions) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public ImageImportOptions backup() {
		return clone();
	}

	public boolean equalsWithImageImportOptions(ImageImportOptions other) {
		if (other == null) {
			return false;
		}
		return imagesMode == other.imagesMode && binaryDithering == other.binaryDithering
				&& dpi == other.dpi && maxEdgeSize == other.maxEdgeSize;
	}
}
