package scanclient.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import daltetec.util.SafeMethods;

/**
 * Perceptive hashing based on image analysis. Using the discrete cosine transform (DCT) algorithm.
 */
public class ImagePHash {
	/**
	 * Hash length is (smallerSize - 1) * (smallerSize - 1); with these defaults 7 * 7 = 49
	 * characters.
	 */
	private int size = 32;
	private int smallerSize = 8;

	/**
	 * Constructor with default parameters
	 */
	public ImagePHash() {
		// Must run after size is final because the coefficient array is sized from it.
		initCoefficients();
	}

	/**
	 * Constructor with custom parameters
	 * 
	 * @param size - square side size for resizing the image
	 * @param smallerSize - square side size for applying DCT on smaller square size; produces String of (smallerSize - 1) * (smallerSize - 1) characters
	 */
	public ImagePHash(int size, int smallerSize) {
		this.size = size;
		this.smallerSize = smallerSize;

		// Runs after both fields are assigned so the coefficient array matches the custom size.
		initCoefficients();
	}

	/**
	 * Get distance between two perceptive hashes using the Hamming distance algorithm. The P hashes of two nearly similar images should have relative low value.<br>
	 * The method may be used for testing if two images are similar, if the distance returned is below a threshold appropriate for your need.
	 * 
	 * @param phash1 - perceptive hash of first image
	 * @param phash2 - perceptive hash of second image
	 * @return Hamming distance (number of differing characters)
	 */
	public int distance(String phash1, String phash2) {
		// Counts over phash1's length only, so phash2 must be at least as long or charAt throws.
		// For example, "1010" and "1001" give 2.
		int counter = 0;

		//go through hashes character by character
		for (int k = 0; k < phash1.length(); k++) {
			//current character in string
			if (phash1.charAt(k) != phash2.charAt(k)) {
				counter++;
			}
		}
		
		return counter;
	}

	/**
	 * Returns perceptive hash for the image; 
	 * @param f - image file
	 * @return hash string with (smallerSize - 1) * (smallerSize - 1) characters
	 */
	public String getHash(File f) throws Exception {
		BufferedInputStream bis = null;
		try {
			// The stream is closed in the finally block even when decoding throws.
			bis = new BufferedInputStream(new FileInputStream(f));
			return getHash(bis);
		} finally {
			SafeMethods.close(bis);
		}
	}
	
	/**
	 * Returns perceptive hash for the image; 
	 * @param is - inputstream with image bytes
	 * @return hash string with (smallerSize - 1) * (smallerSize - 1) characters, or a string of 'x' if the image can't be read
	 */
	public String getHash(InputStream is) throws Exception {
		BufferedImage image;

		// ImageIO.read returns null when no installed reader recognises the bytes.
		image = ImageIO.read(is);

		try {
			if (image == null) {
				// This string's length follows smallerSize like a real hash. Against a hash
				// of 0s and 1s, every position it shares differs.
				char[] unreadable = new char[(smallerSize - 1) * (smallerSize - 1)];
				Arrays.fill(unreadable, 'x');
				return new String(unreadable);
			}
		} catch (Exception e) {
			throw e;
		}

		//scale the image down by halving until a side reaches size, without keeping aspect ratio
		int newWidth = size;
		// Both sides target size, so the aspect ratio is discarded.
		int newHeight = size;

		//convert to grayscale
		BufferedImage img = ImageUtils.convertToGrayScale(resize2(image, newWidth, newHeight));

		//first B from RGB
		double[][] pixeldoubles = new double[size][size];
		// getBlue receives y as its x argument, so pixeldoubles[y][x] holds the pixel at column y,
		// row x. Keep this order or hashes from before and after a change stop matching. resize2
		// never goes below size on either side, so these reads stay inside the image.
		for (int y=0;y<size;++y) {
			for( int x=0;x<size;++x) {
				try {
				pixeldoubles[y][x] = getBlue(img, y, x);
				} catch (Exception e) {
					throw e;
				}
			}
		}

		long start = System.currentTimeMillis();
		//compute the DCT
		double[][] dct = applyDCT(pixeldoubles);
		
		double total = 0;
		
		// Sums the top-left smallerSize x smallerSize block of low-frequency coefficients.
		for (int x = 0; x < smallerSize; x++) {
			for (int y = 0; y < smallerSize; y++) {
				total += dct[x][y];
			}
		}

		// dct[0][0] is the overall brightness term. Removing it keeps the threshold from depending
		// on brightness alone.
		total -= dct[0][0];

		//get average value excluding the first term
		double avg = total / (double) ((smallerSize * smallerSize) - 1);

		String hash = "";

		//create string perceptive hash from dct values
		for (int x = 0; x < smallerSize; x++) {
			for (int y = 0; y < smallerSize; y++) {
				// Skips all of row 0 and column 0, while the average above still includes them
				// apart from [0][0]. For 8 this gives 49 bits against an average of 63
				// coefficients.
				if (x != 0 && y != 0) {
					try {
					// The bit order (x outer, y inner) must stay fixed, because distance compares
					// positions one to one.
					hash += (dct[x][y] > avg) ? "1" : "0";
					} catch (Exception e) {
						throw e;
					}
				}
			}
		}

		return hash;
	}

	/**
	 * Returns image resized to the given width and height
	 * 
	 * @param image
	 * @param width
	 * @param height
	 * @return
	 */
	private BufferedImage resize(BufferedImage image, int width, int height)
  {
      int type=BufferedImage.TYPE_INT_ARGB;
      BufferedImage resizedImage = new BufferedImage(width, height,type );
      Graphics2D g = resizedImage.createGraphics();
      g.drawImage(image, 0, 0, width, height, null);
      g.dispose();

      return resizedImage;
  }

	/**
	 * Blur the image
	 */
	private BufferedImage blur(BufferedImage after) {
    float[] matrix = {
          0.071428575F, 0.14285715F, 0.071428575F,
          0.14285715F, 0.14285715F, 0.14285715F,
          0.071428575F, 0.14285715F, 0.071428575F,
    };
    Kernel kernel = new Kernel(3, 3, matrix);
    ConvolveOp convoleOp = new ConvolveOp(kernel);
    return convoleOp.filter(after, null);
	}
	
	/**
	 * Scales the image down step by step, halving each side until one side reaches its target
	 */
	 private BufferedImage resize2(BufferedImage img, int targetWidth, int targetHeight) {
	        try {
	            int width = img.getWidth();
	            int height = img.getHeight();
	            
	            BufferedImage ret = img;
	            do {
	                // Each pass halves a side but never goes below its target. A side already at
	                // or under the target is scaled to the target in the first pass.
	                width /= 2;
	                if (width < targetWidth) {
	                    width = targetWidth;
	                }
	
	                height /= 2;
	                if (height < targetHeight) {
	                    height = targetHeight;
	                }
	                int type =img.getType()==0?1:img.getType();
	                
	                BufferedImage tmp = new BufferedImage(width, height, BufferedImage.TYPE_USHORT_GRAY);
	                Graphics2D g2 = tmp.createGraphics();
	                // Halving per pass lets bilinear filtering use every source pixel, which one
	                // large reduction would skip.
	                g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
	                g2.drawImage(ret, 0, 0, tmp.getWidth(), tmp.getHeight(), null);
	                g2.dispose();
	
	                // The next pass scales this result, not the original.
	                ret = tmp;
	            } while (width != targetWidth || height != targetHeight);
	
	            // The loop goes on until both sides reach their target. For 2000x100 with target 32
	            // it goes 1000x50, 500x32, 250x32, 125x32, 62x32 and ends at 32x32.
	            return ret;
	        } catch (Exception e) {
	            throw e;
	        }
	    }

	/**
	 * 
	 * Make the image grayscale
	 */
	private ColorConvertOp colorConvert = new ColorConvertOp(
		ColorSpace.getInstance(ColorSpace.CS_GRAY), null
	);
	private BufferedImage grayscale(BufferedImage img) {
		colorConvert.filter(img,img);
		return img;
	}

	
	/**
	 * Returns the blue channel of the pixel
	 * 
	 * @param img
	 * @param x - x
	 * @param y - y
	 * @return
	 */
	private static int getBlue(BufferedImage img, int x, int y) {
		return (img.getRGB(x, y)) & 0xff;
	}

	/**
	 * DCT normalization coefficients
	 */
	private double[] c;

	private void initCoefficients() {
		c = new double[size];

		for (int i=1;i<size;i++) {
			c[i]=1;
		}
		
		// Only the first basis function gets 1/sqrt(2), which evens out its weight against the
		// others.
		c[0]=1/Math.sqrt(2.0);
	}

	/**
	 * Two-dimensional DCT of a size x size matrix
	 */
	private double[][] applyDCT(double[][] f) {
		int N = size;
		
		double[][] F = new double[N][N];
		for (int u=0;u<N;u++) {
			for (int v=0;v<N;v++) {
				double sum = 0.0;
				for (int i=0;i<N;i++) {
					for (int j=0;j<N;j++) {
						// Takes N^4 steps, each with two cosines. For N = 32 that is 1,048,576
						// iterations per coefficient set.
						sum+=	Math.cos(((2*i+1)/(2.0*N))*u*Math.PI)*Math.cos(((2*j+1)/(2.0*N))*v*Math.PI)*(f[i][j]);
					}
				}
				// Scaling every coefficient by the same positive factor cannot change which ones
				// exceed the average. The /4 therefore leaves hashes unchanged for any N.
				sum*=((c[u]*c[v])/4.0);
				F[u][v] = sum;
			}
		}
		return F;
  }
	
	public static void main(String [] args) throws Exception {
		ImagePHash iph = new ImagePHash(32,8);
		
		long start;
		File f = new File("C:/SAMPLE IMAGES/forms/sampleform.41.filled-gray-B.jpeg");
		int dist;
		
		String referenceHash = iph.getHash(f);
		for (File fx : f.getParentFile().listFiles()) {
			if (fx.isFile()) {
				start = System.currentTimeMillis();
				// The reference file is also in the listing, so it prints a distance of 0.
				dist = iph.distance(referenceHash, iph.getHash(fx));
				System.out.println(String.format("file=%s, time=%s, distance=%d", fx.getName(), (System.currentTimeMillis()-start), dist));
			}
		}
	}
}
