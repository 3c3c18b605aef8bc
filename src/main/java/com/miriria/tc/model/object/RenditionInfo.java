package com.miriria.tc.model.object;

import javax.imageio.metadata.IIOMetadata;

import scanclient.util.FileType;

/**
 * Size of a page rendition: pixels and physical size in inches, from which the resolution
 * follows, plus what is known of the image (colour mode, compression, file type, metadata,
 * orientation and flip).
 */
public class RenditionInfo implements Cloneable {

	protected int width;
	protected int height;
	/** inches */
	protected double physicalWidth;
	/** inches */
	protected double physicalHeight;
	protected ImageColorMode imageColorMode;
	protected String compression;
	protected FileType fileType;
	protected boolean processableImageType;
	protected boolean acceptedImageType;
	protected boolean hasICCProfile;
	protected IIOMetadata metadata;
	/** clockwise degrees the stored image must be turned back by */
	protected int orientation;
	protected boolean flipped;
	protected String md5Hash;

	public RenditionInfo() {
	}

	public RenditionInfo(int width, int height, double physicalWidth, double physicalHeight) {
		this.width = width;
		this.height = height;
		this.physicalWidth = physicalWidth;
		this.physicalHeight = physicalHeight;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public double getPhysicalWidth() {
		return physicalWidth;
	}

	public double getPhysicalHeight() {
		return physicalHeight;
	}

	public double getWidthInPt() {
		return physicalWidth * 72;
	}

	public double getHeightInPt() {
		return physicalHeight * 72;
	}

	/**
	 * Pixels per inch across; 0 when the physical width is unknown.
	 */
	public double getDpiX() {
		return physicalWidth > 0 ? width / physicalWidth : 0;
	}

	public double getDpiY() {
		return physicalHeight > 0 ? height / physicalHeight : 0;
	}

	public double dpiXget() {
		return getDpiX();
	}

	public double dpiYget() {
		return getDpiY();
	}

	/**
	 * Keeps the pixels and sets the physical size that gives these resolutions.
	 */
	public RenditionInfo withDpi(int dpiX, int dpiY) {
		physicalWidth = (double) width / dpiX;
		physicalHeight = (double) height / dpiY;
		return this;
	}

	/**
	 * Pixel width of the physical width rendered at the resolution.
	 */
	public int calcWidth(double dpi) {
		return (int) Math.round(physicalWidth * dpi);
	}

	public int calcHeight(double dpi) {
		return (int) Math.round(physicalHeight * dpi);
	}

	public ImageColorMode getImageColorMode() {
		return imageColorMode;
	}

	public void setImageColorMode(ImageColorMode imageColorMode) {
		this.imageColorMode = imageColorMode;
	}

	public String getCompression() {
		return compression;
	}

	public FileType getFileType() {
		return fileType;
	}

	public void setFileType(FileType fileType) {
		this.fileType = fileType;
	}

	public boolean isProcessableImageType() {
		return processableImageType;
	}

	public void setProcessableImageType(boolean processableImageType) {
		this.processableImageType = processableImageType;
	}

	public boolean isAcceptedImageType() {
		return acceptedImageType;
	}

	public void setAcceptedImageType(boolean acceptedImageType) {
		this.acceptedImageType = acceptedImageType;
	}

	public boolean isHasICCProfile() {
		return hasICCProfile;
	}

	public void setHasICCProfile(boolean hasICCProfile) {
		this.hasICCProfile = hasICCProfile;
	}

	public IIOMetadata getMetadata() {
		return metadata;
	}

	public void setMetadata(IIOMetadata metadata) {
		this.metadata = metadata;
	}

	public void setCompression(String compression) {
		this.compression = compression;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}

	public int getOrientation() {
		return orientation;
	}

	public boolean isFlipped() {
		return flipped;
	}

	public String getMd5Hash() {
		return md5Hash;
	}

	/**
	 * A quarter turn (90, 270, -90 ...) swaps width and height, in pixels and in inches.
	 */
	public void rotate(int rotation) {
		if (rotation % 180 != 0) {
			int w = width;
			width = height;
			height = w;
			double pw = physicalWidth;
			physicalWidth = physicalHeight;
			physicalHeight = pw;
		}
	}

	@Override
	public RenditionInfo clone() {
		try {
			return (RenditionInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
