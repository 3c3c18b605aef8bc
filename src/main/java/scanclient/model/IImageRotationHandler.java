package scanclient.model;

import java.awt.image.BufferedImage;

import scanclient.util.Holder;

/**
 * Engine that rotates a BufferedImage by an arbitrary angle (degrees).
 */
public interface IImageRotationHandler {
	public BufferedImage rotateImage(BufferedImage image, double angle, Holder<int[]> triggers);
}
