package com.miriria.tc.model.object;

/**
 * How imported documents (PDF, office files) are rendered to page images: resolution, longest
 * edge (0 for no limit), page size and orientation for documents that are paginated on import,
 * and colour mode (binary with or without dithering).
 */
public class RasterizationImportOptions implements Cloneable {

	public static final RasterizationImportOptions DEFAULT = new RasterizationImportOptions();

	protected int dpi = 300;
	protected int maxEdgeSize = 0;
	protected PageSize pageSize = PageSize.A4;
	protected PageOrientation orientation = PageOrientation.PORTRAIT;
	protected ImageColorMode imageColorMode = ImageColorMode.COLOR;
	protected boolean binaryDithering = false;

	public int getDpi() {
		return dpi;
	}

	public int getMaxEdgeSize() {
		return maxEdgeSize;
	}

	public PageSize getPageSize() {
		return pageSize;
	}

	public PageOrientation getOrientation() {
		return orientation;
	}

	public ImageColorMode getImageColorMode() {
		return imageColorMode;
	}

	public boolean isBinaryDithering() {
		return binaryDithering;
	}

	@Override
	public RasterizationImportOptions clone() {
		try {
			return (RasterizationImportOptions) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public RasterizationImportOptions backup() {
		return clone();
	}

	public boolean equalsWithRasterizationImportOptions(RasterizationImportOptions other) {
		if (other == null) {
			return false;
		}
		return dpi == other.dpi && maxEdgeSize == other.maxEdgeSize && pageSize == other.pageSize
				&& orientation == other.orientation && imageColorMode == other.imageColorMode
				&& binaryDithering == other.binaryDithering;
	}
}
