/*
 * Converts image pixel data between layouts: BGRA native memory to BGR with the alpha blended
 * against a background colour, one byte per pixel binary data to packed one-bit rows and back, a
 * binary BufferedImage to a byte array, and raw byte arrays wrapped as binary, gray or BGR
 * BufferedImages. The native-memory converters read the source one row at a time through a JNA
 * Pointer into a reused Java array, convert that row, and write it into newly allocated
 * NativeUtils.FreeableMemory. Each of the two Freeable results disposes its memory when freed, so
 * the caller owns it.
 */
package scanclient.util;

import com.sun.jna.Pointer;

import java.awt.Color;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import org.apache.log4j.Logger;

import daltetec.graphics.Freeable;
import daltetec.graphics.IFreeable;

/*
 * A library of methods for working with native buffers (off heap memory)
 * 
 * Since they perform big buffer processing, all implemented in java, and in single loop 
 * withot library calls 
 */
public class ImageUtils_NativeBuffers {
	
	/**
	 * Used only to log conversion times, and only when debug or trace is enabled, so the timing
	 * costs nothing otherwise.
	 */
	private static Logger logger = Logger.getLogger("ImageUtils_NativeBuffers");
	
	/*
	 * Convert image native buffer in BGRA format to BGR format
	 */
	public static Freeable<Pointer> convertBGRAtoBGR(Pointer originalBuffer, int width, int height, int bytesPerLine, Color transparentColor) {
		long start = System.currentTimeMillis();

		// Holds one whole source row including any padding, so bytesPerLine must be at least
		// width*4 or the reads at pos+3 go past its end.
		byte[] pixelsLine = new byte[bytesPerLine];
		// Output rows are packed with no padding: three bytes per pixel, width*3 per row.
		byte[] newPixelsLine = new byte[width*3];
		
		NativeUtils.FreeableMemory nativeBuffer = new NativeUtils.FreeableMemory(width*3*height);
		int bgColor_b = transparentColor.getBlue();
		int bgColor_r = transparentColor.getRed();
		int bgColor_g = transparentColor.getGreen();
		
		int pos = 0, newPos=0, r, g, b, a, invert_a;
		
		for (int y=0;y<height; y++) {
			// Reading at y*bytesPerLine keeps the source stride, so padding at the end of each
			// source row is skipped.
			originalBuffer.read(y*bytesPerLine, pixelsLine, 0, pixelsLine.length); // - read next line into byte array
			
			newPos = 0;
			for (int x=0;x<width;x++) {
				pos = x*4; // position in BGRA buffer
				// Masking with 0xff turns the signed Java byte into 0..255 before any arithmetic.
				b = 0xff & pixelsLine[pos+0];
				g = 0xff & pixelsLine[pos+1];
				r = 0xff & pixelsLine[pos+2];
				a = 0xff & pixelsLine[pos+3];
				try {
				if (a == 0) {
					//completely transparent
					newPixelsLine[newPos+0] = (byte)bgColor_b;
					newPixelsLine[newPos+1] = (byte)bgColor_g;
					newPixelsLine[newPos+2] = (byte)bgColor_r;
				} else if (a == 0xff) {
					//completely opaque
					newPixelsLine[newPos+0] = (byte)b;
					newPixelsLine[newPos+1] = (byte)g;
					newPixelsLine[newPos+2] = (byte)r;
				} else {
					//partially transparent
					invert_a = 0xff - a;
					
					// Each channel is weighted by alpha against the background and shifted right
					// by 8, dividing by 256. Example: b=200, a=128 and background blue 255 give
					// (25600 + 32385) >> 8 = 226.
					newPixelsLine[newPos+0] = (byte)((b*a + bgColor_b*invert_a)>>8);
					newPixelsLine[newPos+1] = (byte)((g*a + bgColor_g*invert_a)>>8);
					newPixelsLine[newPos+2] = (byte)((r*a + bgColor_r*invert_a)>>8);
				}
				} catch (ArrayIndexOutOfBoundsException e) {
					throw e;
				}
				newPos+=3;
			}
			
			// Output row y starts at y*width*3 because output rows are tightly packed.
			nativeBuffer.write(y*newPixelsLine.length, newPixelsLine, 0, newPixelsLine.length);
		}
		if (logger.isDebugEnabled()) logger.debug(String.format("convertBGRAtoBGR %dx%d needed %d ms", width, height, (System.currentTimeMillis()-start)));
		// The native buffer is released only when the caller frees this Freeable.
		return new Freeable<>(nativeBuffer, new IFreeable() {
			@Override
			public void free() {
				nativeBuffer.dispose();
			}});
	}

	/*
	 * Convert from native buffer array of bytes one byte per pixel to array of bytes one bit per pixel
	 * bytes with the high bit set become 1 bits
	 */
	public static Freeable<Pointer> convertBinaryByteBufferToBitBuffer(Pointer originalBuffer, int width, int height, int bytesPerLine) {
		long start = System.currentTimeMillis();
		// A zero or negative stride means source rows are packed at one byte per pixel.
		if (bytesPerLine <= 0) bytesPerLine = width;

		// Rounds up to whole bytes, so a width of 10 pixels needs 2 output bytes per row.
		int newWidth = (width+7)/8;
		
		byte[] pixelsLine = new byte[bytesPerLine];
		
		NativeUtils.FreeableMemory nativeBuffer = new NativeUtils.FreeableMemory(newWidth*height);
		byte[] newPixelsLine = new byte[newWidth];
		
		int b0 = 0, b1 = 0, b2 = 0, b3 = 0, b4 = 0, b5 = 0, b6 = 0, b7 = 0, data;
		// The comparison is on signed bytes, so values 0x80 to 0xFF are negative and become 1
		// bits, while 0x00 to 0x7F become 0 bits.
		int min_black_key = 0;
		for (int y=0;y<height; y++) {
			originalBuffer.read(y*bytesPerLine, pixelsLine, 0, pixelsLine.length); // - read next line into byte array
			
			// Eight source bytes make one output byte, with the leftmost pixel in the most
			// significant bit.
			for (int x=0;x<width;x+=8) {
				try {
					b0 = pixelsLine[x+0]<min_black_key?128:0; 
					b1 = pixelsLine[x+1]<min_black_key?64:0; 
					b2 = pixelsLine[x+2]<min_black_key?32:0; 
					b3 = pixelsLine[x+3]<min_black_key?16:0; 
					b4 = pixelsLine[x+4]<min_black_key?8:0; 
					b5 = pixelsLine[x+5]<min_black_key?4:0; 
					b6 = pixelsLine[x+6]<min_black_key?2:0; 
					b7 = pixelsLine[x+7]<min_black_key?1:0;
				} catch (ArrayIndexOutOfBoundsException e) {
					// end of line reached; the remaining bits keep their previous values
				}
				
				data = (b0|b1|b2|b3|b4|b5|b6|b7)&0xff;
				
				newPixelsLine[x/8] = (byte)data;
			}
			
			// Output rows are packed at newWidth bytes each, with no padding.
			nativeBuffer.write(y*newWidth, newPixelsLine, 0, newPixelsLine.length);
		}
		if (logger.isDebugEnabled()) logger.debug(String.format("convertBinaryByteBufferToBitBuffer %dx%d needed %d ms", width, height, (System.currentTimeMillis()-start)));
		return new Freeable<>(nativeBuffer, new IFreeable(){@Override public void free(){nativeBuffer.dispose();}});
	}
	

	/*
	 * Convert from byte array of bytes one byte per pixel to array of bytes one bit per pixel
	 */
	public static byte[] convertBinaryByteBufferToBitBuffer(byte[] data, int width, int height, int bytesPerLine) {
		long start = System.currentTimeMillis();
		// A zero or negative stride means rows are packed one byte per pixel in the flat array.
		if (bytesPerLine <= 0) bytesPerLine = width;
		
		int newWidth = (width+7)/8;

		byte[] newData = new byte[height*newWidth];
		
		int b0 = 0, b1 = 0, b2 = 0, b3 = 0, b4 = 0, b5 = 0, b6 = 0, b7 = 0, a;
		int min_black_key = 0;

		for (int y=0;y<height; y++) {
			for (int x=0;x<width;x+=8) {
				// Offset of the first of the eight pixels in this group, using the source stride.
				a = y*bytesPerLine+x;
				try {
					b0 = data[a+0]<min_black_key?128:0;
					b1 = data[a+1]<min_black_key?64:0;
					b2 = data[a+2]<min_black_key?32:0;
					b3 = data[a+3]<min_black_key?16:0;
					b4 = data[a+4]<min_black_key?8:0;
					b5 = data[a+5]<min_black_key?4:0;
					b6 = data[a+6]<min_black_key?2:0;
					b7 = data[a+7]<min_black_key?1:0;
				} catch (ArrayIndexOutOfBoundsException e) {
					// end of data reached; the remaining bits keep their previous values
				}
				// Writes into a packed output row of newWidth bytes; the same negative-means-1
				// rule as the native version applies.
				newData[y*newWidth+x/8] =(byte)((b0|b1|b2|b3|b4|b5|b6|b7)&0xff);
			}
		}
		
		if (logger.isTraceEnabled()) logger.trace(String.format("convertBinaryByteBufferToBitBuffer %dx%d needed %d ms", width, height, (System.currentTimeMillis()-start)));
		return newData;
	}

	/*
	 * Convert 1 bit per image pixel array to any byte alignment array
	 */
	public static byte[] convertBinaryBitBufferToByteBuffer(byte[] data, int width, int height, int alignResultToNumOfBytes) {
		// An alignment of zero or less falls back to 1, which means no padding.
		if (alignResultToNumOfBytes <= 0) alignResultToNumOfBytes=1;
		if (alignResultToNumOfBytes > 16) throw new IllegalArgumentException("alignResultToNumOfBytes should be less that and 16");
		
		// Rounds each output row up to a multiple of the alignment; width 10 with alignment 4
		// gives 12 bytes.
		int newLineSize = ((width + alignResultToNumOfBytes-1) / alignResultToNumOfBytes)*alignResultToNumOfBytes;
		// Input rows are taken as packed bits, (width+7)/8 bytes each; width 10 gives 2.
		int inputLineSize = (width + 7) / 8;

		byte[] newData = new byte[height*newLineSize];
		
		int oldIndex, newIndex, shift;
		
		for (int y=0;y<height; y++) {
			newIndex = y*newLineSize;
			oldIndex = y*inputLineSize;
			for (int x=0;x<width;x++) {
				// Bits are read most significant first; pixel x=9 sits in byte 1 with shift 6.
				shift = 7-(x & 7);
				// A set bit becomes 255 and a clear bit 0; the row's padding bytes stay 0 from
				// array creation.
				newData[newIndex+x] = ((((data[oldIndex+(x/8)]>>>shift) & 1) == 1)?(byte)(255):(byte)0);
			}
		}
		return newData;
	}

	/*
	 * Convert 1 bit per image pixel array to any byte alignment array
	 */
	public static Pointer convertBinaryBitBufferToByteBuffer(Pointer originalBuffer, int width, int height, int alignResultToNumOfBytes) {
		// The whole source is copied at once, assuming packed bit rows with no padding.
		byte[] body = new byte[(width+7)/8*height];
		originalBuffer.read(0, body, 0, body.length);
		
		byte[] newBody = convertBinaryBitBufferToByteBuffer(body, width, height, alignResultToNumOfBytes);
		
		NativeUtils.FreeableMemory nativeBuffer = new NativeUtils.FreeableMemory(newBody.length);
		nativeBuffer.write(0, newBody, 0, newBody.length);
		// The result is a plain Pointer, not wrapped in a Freeable like the other native
		// converters.
		return nativeBuffer;
	}
	
	/*
	 * Convert binary BufferedImage to byte[], black pixels become 255 and all others 0
	 */
	public static byte[] getBinaryBufferedImageAsByteBuffer(BufferedImage bi) {
		WritableRaster rs = bi.getRaster();
		boolean oneIsBlack = false; // by default pixel value 1 is black
		if (bi.getColorModel() instanceof IndexColorModel) {
			IndexColorModel isc = (IndexColorModel)(bi.getColorModel());
			// The blue components of the palette are read; index 1 must exist, so the palette
			// needs at least two entries.
			byte[] blue = new byte[isc.getMapSize()];
			isc.getBlues(blue);
			if (blue[0x01] == (byte)0x00) {
				oneIsBlack = true;
			}
		} 
		int black_key = oneIsBlack?0:1;

		int width = bi.getWidth();
		int height = bi.getHeight();
		
		// Output is one byte per pixel with no row padding.
		byte[] buffer = new byte[width*height];

		int[] rowArray = new int[width];
		for (int y=0;y<height;y++) {
			// Fetches one row of samples; with a single band each pixel fills one int.
			rs.getPixels(0, y, width, 1, rowArray);
			try {
				for (int x=0;x<width;x++) {
					// Samples equal to black_key become 255 and all other samples become 0.
					buffer[y*width+x] = rowArray[x]==black_key?(byte)255:(byte)0;
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				throw e;
			}
		}
		return buffer;
	}
	
	/*
	 * Convert byte buffer to BufferedImage
	 */
	public static BufferedImage bufferToBinaryImage(byte[] data, int width, int height, int dataStride) {
		// The default stride packs one row of bits into whole bytes.
		if (dataStride <= 0) dataStride = (width + 7) / 8;

		DataBufferByte dataBufferByte = new DataBufferByte(data, data.length); 
		WritableRaster raster = Raster.createWritableRaster(new MultiPixelPackedSampleModel(DataBuffer.TYPE_BYTE, width,
		        height, 1, dataStride, 0), dataBufferByte, null);

	  // Palette index 0 is black and index 1 is white, so a 1 bit shows as white.
	  byte[] r = {(byte)0x00,(byte)0xff};
		// Builds a two-entry palette with 1 bit per pixel to match the packed sample model.
		IndexColorModel imageColorModel = new IndexColorModel(1, 2, r, r, r);
		return new BufferedImage(imageColorModel, raster, false, null);
	}

	/*
	 * Convert byte buffer to BufferedImage
	 */
	public static BufferedImage bufferToGrayImage(byte[] data, int width, int height, int dataStride) {
		ColorSpace grayColorSpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);
		// A single 8-bit gray band with no alpha.
		int[] nBits = {8};
	  ColorModel imageColorModel = new ComponentColorModel(grayColorSpace,
		    nBits,
		    false, false,
		    Transparency.OPAQUE,
		    DataBuffer.TYPE_BYTE);

		DataBufferByte dataBufferByte = new DataBufferByte(data, data.length); 
		// One byte per pixel, with rows dataStride bytes apart; data must cover height rows.
		WritableRaster raster = Raster.createWritableRaster(new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, width,
		        height, 1, dataStride, new int[] {0}), dataBufferByte, null);

		return new BufferedImage(imageColorModel, raster, false, null);

	}

	/*
	 * Convert byte buffer to BufferedImage
	 */
	public static BufferedImage bufferToBGRImage(byte[] data, int width, int height, int dataStride) {
		ColorSpace rgbColorSpace = ColorSpace.getInstance(ColorSpace.CS_sRGB);
		int[] nBits = {8,8,8};
	  ColorModel imageColorModel = new ComponentColorModel(rgbColorSpace,
		    nBits,
		    false, false,
		    Transparency.OPAQUE,
		    DataBuffer.TYPE_BYTE);

		DataBufferByte dataBufferByte = new DataBufferByte(data, data.length); 
		// Band offsets {2,1,0} read the third byte of each pixel as red and the first as blue, so
		// the array is taken in B,G,R order.
		WritableRaster raster = Raster.createWritableRaster(new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, width,
		        height, 3, dataStride, new int[] {2, 1, 0}), dataBufferByte, null);

		return new BufferedImage(imageColorModel, raster, false, null);

	}

}
