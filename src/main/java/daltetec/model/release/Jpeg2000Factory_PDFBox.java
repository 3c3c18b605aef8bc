package daltetec.model.release;

import com.github.jaiimageio.jpeg2000.J2KImageWriteParam;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.DirectColorModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import scanclient.util.ImageUtils;

import daltetec.pdf.pdfbox.PdfBoxUtils;

/**
 * Builds PDF image XObjects whose colour data is JPEG 2000 (JPXDecode) and whose alpha channel, if
 * any, becomes a soft mask.
 */
public class Jpeg2000Factory_PDFBox {

	/**
	 * Factory method to create a image XObject from a BufferedImage.
	 * @param document the document where the image will be created
	 * @param image the BufferedImage to embed
	 * @param quality the quality (1 = best)
	 * @return the newly created image XObject
	 * @throws IOException if something goes wrong
	 */
	public static PDImageXObject createFromImage(PDDocument document, BufferedImage image, float quality) throws IOException
	{
		return createJPEG(document, image, quality);
	}

	/**
	 * Returns the alpha channel as an 8-bit grey image, or null when the source has no alpha or no
	 * alpha raster. Bitmask transparency is rejected rather than converted.
	 */
	private static BufferedImage getAlphaImage(BufferedImage image) throws IOException
	{
		if (!image.getColorModel().hasAlpha())
		{
			return null;
		}
		if (image.getTransparency() == BufferedImage.BITMASK)
		{
			throw new UnsupportedOperationException(
					"BITMASK Transparency JPEG compression is not useful, "
							+ "use LosslessImageFactory instead");
		}
		WritableRaster alphaRaster = image.getAlphaRaster();
		if (alphaRaster == null)
		{
			// the color model may claim alpha without providing an alpha raster
			return null;
		}
		BufferedImage alphaImage = new BufferedImage(
				image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
		alphaImage.setData(alphaRaster);
		return alphaImage;
	}

	// returns the image as an RGB image without an alpha channel
	private static BufferedImage getColorImage(BufferedImage image)
	{
		// Images without alpha are returned as they are, in any colour space, unless their samples
		// are packed into ints (TYPE_INT_RGB, ...), which the JPEG 2000 writer takes as signed. Those
		// and images with alpha must be RGB.
		if (!image.getColorModel().hasAlpha() && !(image.getColorModel() instanceof DirectColorModel))
		{
			return image;
		}
		if (image.getColorModel().getColorSpace().getType() == ColorSpace.TYPE_RGB)
		{
			BufferedImage rgbImage = new BufferedImage(
					image.getWidth(), image.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
			// Converting into a TYPE_3BYTE_BGR target drops the alpha channel.
			return new ColorConvertOp(null).filter(image, rgbImage);
		}
		throw new UnsupportedOperationException("only RGB color spaces are implemented");
	}

	private static PDImageXObject createJPEG(PDDocument document, BufferedImage source,
			float quality) throws IOException {

		// Either helper can throw UnsupportedOperationException before anything is encoded.
		BufferedImage image = getColorImage(source);
		BufferedImage alphaImage = getAlphaImage(source);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		encodeImageToJPEGStream(image, quality, bos);
		ByteArrayInputStream byteStream = new ByteArrayInputStream(bos.toByteArray());
		// Bits per component come from the first colour component of the converted image.
		PDImageXObject pdImage = new PDImageXObject(document, byteStream,
				COSName.JPX_DECODE, image.getWidth(), 
				image.getHeight(), image.getColorModel().getComponentSize(0),
				PdfBoxUtils.getColorSpaceFromAWT(image));

		// alpha -> soft mask
		if (alphaImage != null)
		{
			// The soft mask is encoded with PDFBox's baseline JPEG factory, not JPEG 2000, at the
			// same quality value.
			PDImageXObject xAlpha = JPEGFactory.createFromImage(document, alphaImage, quality);
			pdImage.getCOSObject().setItem(COSName.SMASK, xAlpha);
		}

		return pdImage;
	}

	private static void encodeImageToJPEGStream(BufferedImage image, float quality, OutputStream out)
			throws IOException {
		
		ImageWriter imageWriter = null;
		ImageOutputStream ios = null;

		try {
			// Throws NoSuchElementException when no writer is registered for the jp2 suffix. The
			// cast below expects the JAI Image I/O JPEG 2000 writer.
			imageWriter = ImageIO.getImageWritersBySuffix("jp2").next();

			ios = ImageUtils.createImageOutputStream(out);

			imageWriter.setOutput(ios);
			J2KImageWriteParam jpegParams = (J2KImageWriteParam)imageWriter.getDefaultWriteParam();

		    jpegParams.setSOP(true);
		    jpegParams.setEPH(true);
			// Writes a bare codestream without the JP2 file boxes.
			jpegParams.setWriteCodeStreamOnly(true);

		    // Only exactly 1.0f selects lossless. Every other value, including values above 1,
		    // takes the lossy branch.
		    if (quality == 1.0f) {
		    	// For jp2 lossless quality = 1.0f
			    jpegParams.setLossless(true);
		    } else {
		    	// lossy compression
			    jpegParams.setProgressionType("res");
			    jpegParams.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			    jpegParams.setCompressionType("JPEG2000");
			    jpegParams.setLossless(false);
			    jpegParams.setCompressionQuality(quality);
			    
			    jpegParams.setEncodingRate(1.01);
			    // Irreversible 9/7 wavelet, the filter used for lossy JPEG 2000.
			    jpegParams.setFilter("w9x7");
		    }

			ImageTypeSpecifier type = new ImageTypeSpecifier(image);
			IIOMetadata data = imageWriter.getDefaultImageMetadata(type, jpegParams);
			
			imageWriter.write(data, new IIOImage(image, null, null), jpegParams);
		} finally {
			// The caller's stream is closed here. A ByteArrayOutputStream still returns its bytes
			// after close.
			IOUtils.closeQuietly(out);
			if (ios != null) {
				ios.close();
			}
			if (imageWriter != null) {
				imageWriter.dispose();
			}
		}
	}
	
	private Jpeg2000Factory_PDFBox()
	{
	}
	
	/**
	 * Prints which jp2 writer ImageIO picks, to check the classpath.
	 */
	public static void main(String[] args) {
		ImageWriter writer = ImageIO.getImageWritersBySuffix("jp2").next();
		System.out.println(writer);
	}
}
