/*
 * Exposes office documents through the generic Reader interface as a series of page images. Each
 * getImage call makes a new processor and routes by file type: DocProcessor when it accepts the
 * type, otherwise ContProcessor, which also receives page size and orientation. The only state it
 * keeps between calls is the dpi of the last rendered page, which getDpiX and getDpiY report. open
 * only checks that the file can be opened with the same routing, and close has nothing to release.
 */
package daltetec.msoffice;

import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.RasterizationImportOptions;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.util.FileType;
import scanclient.util.Reader;

public class MSOReader extends Reader
{
	private static Logger LOG;
	/**
	 * Message texts looked up by index and used for the IOException and
	 * DocumentProcessingException messages.
	 */
	private static final String[] STRINGS;

	// unpacks the message texts used by this class
	static
	{
		final int[] keys = {37, 113, 76, 98, 62, 105, 33};
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '!';
		int pos = -1;
		outer:
		while( true )
		{
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			boolean secondPart = false;
			while( true )
			{
				char[] chars = chunk.toCharArray();
				for( int k = 0; k < chars.length; k++ )
					chars[k] = (char) (chars[k] ^ keys[k % 7]);
				decoded[count++] = new String(chars).intern();
				pos += chunkLength;
				if( pos < packedLength )
				{
					chunkLength = packed.charAt(pos);
					if( !secondPart )
						continue outer;
				}
				else if( secondPart )
				{
					break outer;
				}
				else
				{
					packed = "";
					packedLength = packed.length();
					chunkLength = '\u001e';
					pos = -1;
				}
				pos++;
				chunk = packed.substring(pos, pos + chunkLength);
				secondPart = true;
			}
		}
		STRINGS = decoded;
		LOG = LogManager.getLogger(MSOReader.class);
	}

	private final String _path;
	private final RasterizationImportOptions _importOptions;
	/**
	 * Starts at 0.0, so the dpi getters report zero until getImage has succeeded once.
	 */
	private double _lastDpi;
	private final FileType _ft;

	public MSOReader(final String path, final FileType ft, final RasterizationImportOptions importOptions)
	{
		_path = path;
		_importOptions = importOptions;
		_ft = ft;
	}

	@Override
	public BufferedImage getImage(final int pageIndex, final Supplier<File> tempFileSupplier, final boolean forPreview) throws IOException
	{
		final DocProcessor dp = new DocProcessor();
		final int dpi = this._importOptions.getDpi();
		final int maxEdge = this._importOptions.getMaxEdgeSize();
		// Pagination options are built on every call but only the ContProcessor route uses them.
		final PaginationOptions po = new PaginationOptions(this._importOptions.getPageSize(), _importOptions.getOrientation());
		// Colour mode and the dithering flag are merged into one mode, so the dithering pass
		// applies only when binary output is asked for.
		final ColorReduceMode cRM = ColorReduceMode.fromImageColorMode(this._importOptions.getImageColorMode(), this._importOptions.isBinaryDithering());
		PageRenditionBundle prb;
		try
		{
			// The password is always empty, so protected files are opened with no password.
			prb = getPageRendition(new File(this._path), this._ft, "", pageIndex, dpi, maxEdge, cRM, po);
		}
		catch (DocumentProcessingException ex)
		{
			throw new IOException(STRINGS[0], ex);
		}
		final BufferedImage bi = prb.getImg();
		// Stores the bundle's own dpi rather than the requested one, because the renderer may
		// lower the resolution to keep within maxEdge.
		_lastDpi = prb.getDpi();
		return bi;
	}

	@Override
	public File getSaveFile()
	{
		return null;
	}

	@Override
	public boolean applyImageImportOptions()
	{
		return false;
	}

	@Override
	public boolean isFile()
	{
		return false;
	}

	@Override
	public boolean isSingleImage()
	{
		return false;
	}

	@Override
	public boolean isCombo()
	{
		return false;
	}

	@Override
	public void open() throws IOException
	{
		try
		{
			// DocProcessor is tried first, in the same order as getPageRendition, so a file that
			// opens here goes to the same processor when it is rendered.
			if( DocProcessor.canHandle(this._ft) )
			{
				new DocProcessor().tryOpen(new File(this._path), this._ft, "");
			}
			else if( ContProcessor.canHandle(this._ft) )
			{
				PaginationOptions po = new PaginationOptions(_importOptions.getPageSize(), _importOptions.getOrientation());
				new ContProcessor().tryOpen(new File(this._path), this._ft, "", po);
			}
			else
			{
				throw new DocumentProcessingException(STRINGS[2] + this._ft);
			}
		}
		catch (DocumentProcessingException ex)
		{
			// Processing failures, including an unsupported type, reach the caller as an
			// IOException that keeps the original exception as its cause.
			throw new IOException(STRINGS[1], ex);
		}
	}

	@Override
	public void close()
	{
	}

	/**
	 * Uses the same type routing as open; only the ContProcessor route takes pagination options,
	 * and a type that neither processor accepts fails with the type named in the message.
	 */
	private PageRenditionBundle getPageRendition(final File file, final FileType fileType, final String password,
			final int pageIndex, final int dpi, final int maxEdgeSize, final ColorReduceMode colorReduceMode, final PaginationOptions po)
			throws DocumentProcessingException
	{
		if( DocProcessor.canHandle(fileType) )
		{
			return new DocProcessor().getPageRendition(file, fileType, password, pageIndex, dpi, maxEdgeSize, colorReduceMode);
		}
		else if( ContProcessor.canHandle(fileType) )
		{
			return new ContProcessor().getPageRendition(file, fileType, password, pageIndex, dpi, maxEdgeSize, colorReduceMode, po);
		}
		else
		{
			throw new DocumentProcessingException(STRINGS[3] + fileType);
		}
	}

	@Override
	public double getDpiX()
	{
		return this._lastDpi;
	}

	@Override
	public double getDpiY()
	{
		return this._lastDpi;
	}
}
