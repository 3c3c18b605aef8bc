package scanclient.model;

import java.awt.Color;
import java.awt.image.BufferedImage;

import scanclient.util.Holder;

/**
 * This class is intended to rotate images and remove black borders
 */
public class ImageManipulation {

	/**
	 * Engines are static and shared by all callers. A null handler means the feature is
	 * unavailable.
	 */
	private static IImageFileRotationHandler fileRotationHandler = null;
	private static IImageRotationHandler imageRotationHandler = null;
	private static IBlackBorderRemovalHandler blackBorderRemovalHandler = null;
	
	/**
	 * Returns the availability of the file rotation package
	 * 
	 * @return True = File rotation available
	 */
	public static boolean isFileRotationAvailable() {
		return fileRotationHandler != null;
	}
	
	/**
	 * Returns the availability of the image rotation package
	 * 
	 * @return True = Image rotation available
	 */
	public static boolean isImageRotationAvailable() {
		return imageRotationHandler != null;
	}
	
	public static boolean isBlackBorderRemovalAvailable() {
		return blackBorderRemovalHandler != null;
	} 
	
	/**
	 * Initializes file rotation and thus sets isFileRotationAvailable to true.
	 * 
	 * @param fileRotationDependencyResolver The file rotation handler to use
	 */
	public static void initImageFileRotation(IImageFileRotationHandler fileRotationDependencyResolver){
		// Passing null makes file rotation unavailable again.
		fileRotationHandler = fileRotationDependencyResolver;
	}
	
	/**
	 * Initializes image rotation and thus sets isImageRotationAvailable to true.
	 * 
	 * @param imageRotationDependencyResolver The image rotation handler to use
	 */
	public static void initImageRotation(IImageRotationHandler imageRotationDependencyResolver){
		imageRotationHandler = imageRotationDependencyResolver;
	}

	public static void initBlackBorderRemoval(IBlackBorderRemovalHandler blackBorderRemovalDependencyResolver){
		blackBorderRemovalHandler = blackBorderRemovalDependencyResolver;
	}
	
	/**
	 * Rotates (the file) the given angle
	 * 
	 * @param filename
	 *            the file to rotate
	 * @param angle
	 *            the angle to rotate (can handle negative numbers to move to the
	 *            left & positive numbers to move to the right)
	 */
	public static int[] rotateImage(String filename, int angle) {
		// Checked up front so a missing engine surfaces as UnsupportedOperationException instead
		// of a NullPointerException inside the call.
		if (fileRotationHandler == null) {
			throw new UnsupportedOperationException(
					"Image Manipulation must be initialized with an appropriate rotation engine");
		}
		
		return fileRotationHandler.rotateImage(filename, angle);
	}
	
	/***
	 * Rotates the given image the given angle
	 * @param image
	 * @param angle
	 * 
	 * @return the rotated image
	 */
	public static BufferedImage rotateImage(BufferedImage image, double angle, Holder<int[]> triggers) {
		if (imageRotationHandler == null) {
			throw new UnsupportedOperationException(
					"Image Manipulation must be initialized with an appropriate rotation engine");
		}
		
		// The triggers holder is handed to the engine unchanged.
		return imageRotationHandler.rotateImage(image, angle, triggers);
	}
	
	public static BufferedImage removeBlackBorder(BufferedImage src, Color backgroundColor, boolean cover, Holder<int[]> triggers, double maxDeviationAngle) {
		// This has the same guard as the rotation methods, but uses its own engine. Rotation
		// availability says nothing about border removal.
		if (blackBorderRemovalHandler == null) {
			throw new UnsupportedOperationException(
					"Image Manipulation must be initialized with an appropriate black border removal engine");
		}
		
		return blackBorderRemovalHandler.removeBlackBorder(src, backgroundColor, cover, triggers, maxDeviationAngle);
	}
}
