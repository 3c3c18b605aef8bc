package scanclient.model;

import java.awt.Color;
import java.awt.image.BufferedImage;

import scanclient.util.Holder;

/**
 * Pluggable engine installed through ImageManipulation.initBlackBorderRemoval. Without one,
 * removal throws UnsupportedOperationException.
 */
public interface IBlackBorderRemovalHandler {

	/**
	 * Black border removal function
	 * 
	 * @param src source image
	 * @return the processed image
	 */
	public BufferedImage removeBlackBorder(BufferedImage src, Color backgroundColor, boolean cover, Holder<int[]> triggers, double maxDeviationAngle);
}
