package scanclient.model;

/**
 * Engine that rotates an image file in place; returns the new image size (width, height).
 */
public interface IImageFileRotationHandler {
	public int[] rotateImage(String filename, int angle);
}
