/*
 * Wraps a spreadsheet workbook so it can be counted, saved as PDF and rasterized page by page,
 * where page numbers run across all worksheets in order. Loading happens either eagerly from a
 * stream or lazily from a file on the first public call, and it also builds a PaginationInfo.
 * PaginationInfo holds each sheet's page count and first-page size, and it maps a document page
 * index to a sheet and a page within that sheet. Rendering methods use that map to pick the
 * worksheet and page, and they hand the result to a shared routine that draws through a
 * SheetRender.
 */
package daltetec.msoffice;

import com.aspose.cells.ImageOrPrintOptions;
import com.aspose.cells.LoadOptions;
import com.aspose.cells.PdfSaveOptions;
import com.aspose.cells.SheetRender;
import com.aspose.cells.Workbook;
import com.aspose.cells.Worksheet;
import com.aspose.cells.WorksheetCollection;
import com.miriria.tc.model.object.ColorReduceMode;
import com.miriria.tc.model.object.RenditionInfo;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.util.FileType;

class MSExcelProcessor implements DocumentProcessor
{
	private static final Logger LOG;
	/**
	 * Message texts looked up by index and used as prefixes of the exception messages thrown
	 * below.
	 */
	private static final String[] STRINGS;

	// unpacks the message texts used by this class
	static
	{
		final int[] keys = {55, 81, 59, 64, 45, 88, 45};
		String[] decoded = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = ')';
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
					chunkLength = '-';
					pos = -1;
				}
				pos++;
				chunk = packed.substring(pos, pos + chunkLength);
				secondPart = true;
			}
		}
		STRINGS = decoded;
		LOG = LogManager.getLogger(MSExcelProcessor.class);
	}

	private File _file;
	private FileType _ft;
	private Workbook _doc;
	private String _password;
	private PaginationInfo _pi;
	/**
	 * Set once _doc and _pi are loaded, so that init parses the workbook at most once per
	 * instance.
	 */
	private boolean _inited;

	MSExcelProcessor(File fd, String password, FileType ft)
	{
		_file = fd;
		_password = password;
		_ft = ft;
	}

	/**
	 * Loads the workbook right away through preInit; _file stays null, which is fine because
	 * preInit sets _inited and so init never reaches the file path.
	 */
	MSExcelProcessor(InputStream fd, String password, FileType ft) throws DocumentProcessingException
	{
		_ft = ft;
		preInit(fd, password);
	}

	/**
	 * Lazy loader for the File constructor, called first by every public method so that _doc and
	 * _pi are ready before use; a failed load leaves _inited false, so the next call tries again.
	 */
	private void init() throws DocumentProcessingException
	{
		try
		{
			if( _inited )
				return;
			try
			{
				LoadOptions lo = new LoadOptions();
				lo.setPassword(_password);
				_doc = new Workbook(_file.getAbsolutePath(), lo);
			}
			catch(Exception ex)
			{
				throw new DocumentProcessingException(STRINGS[5], ex);
			}
			// Pagination is computed only after a successful load, so _pi is never built from a
			// half-read workbook.
			_pi = getPaginationInfo(_doc);
			_inited = true;
		}
		catch (Exception ex)
		{
			throw ex;
		}
	}

	/**
	 * Initializes this object from an InputStream
	 */
	private void preInit(InputStream fd, String password) throws DocumentProcessingException
	{
		try
		{
			_password = password;
			LoadOptions lo = new LoadOptions();
			lo.setPassword(_password);
			_doc  = new Workbook(fd, lo);
		}
		catch(Exception ex)
		{
			throw new DocumentProcessingException(STRINGS[3], ex);
		}
		// Same pagination step as in init; setting _inited afterwards makes later init calls
		// return at once.
		_pi = getPaginationInfo(_doc);
		_inited = true;
	}

	@Override public int getPageCount() throws DocumentProcessingException
	{
		init();
		return _pi.getTotalPages();
	}

	@Override public int toPDF(File targetPDF) throws DocumentProcessingException
	{
		init();
		PdfSaveOptions pso = new PdfSaveOptions(13);
		pso.setCompliance(1);
		try
		{
			_doc.save(targetPDF.getAbsolutePath(), pso);
		}
		catch(Exception ex)
		{
			throw new DocumentProcessingException(STRINGS[1], ex);
		}
		// Reads the same total that getPageCount returns, accessing the nested class's field
		// directly.
		return _pi.totalPages;
	}

	@Override public void toPDFPage(File targetPDF, final int pageIndex) throws DocumentProcessingException
	{
		init();
		PdfSaveOptions po = new PdfSaveOptions(13);
		po.setCompliance(1);
		po.setPageIndex(pageIndex);
		po.setPageCount(1);
		try
		{
			_doc.save(targetPDF.getAbsolutePath(), po);
		}
		catch(Exception ex)
		{
			throw new DocumentProcessingException(STRINGS[2], ex);
		}
	}

	@Override
	public PageRenditionBundle renderPage(final int pageIndex, final int dpi, final int maxEdgeSize,
			ColorReduceMode mode) throws DocumentProcessingException
	{
		init();
		// A page index at or past the total makes getPageSheet return -1, and the caller then gets
		// an empty bundle instead of an exception.
		final int sheetIndex = _pi.getPageSheet(pageIndex);
		if( sheetIndex < 0 )
			return new PageRenditionBundle(); //empty
		// The whole list is rebuilt on each call just to take one entry; its size comes from the
		// sheet's first page, so pages of other sizes in the same sheet are checked against that
		// first-page size.
		List<RenditionInfo> ris = getRenditionInfos();
		RenditionInfo pri = ris.get(pageIndex);
		int w = pri.calcWidth(dpi);
		int h = pri.calcHeight(dpi);
		final WorksheetCollection wsc = _doc.getWorksheets();
		final Worksheet sheet = wsc.get(sheetIndex);
		final int sheetPage = _pi.getSheetPage(pageIndex);
		// Falls back to a resolution from CellsUtils only when a limit is set and either pixel
		// edge would exceed it; a maxEdgeSize of zero or less means the requested dpi is used as
		// is.
		if( maxEdgeSize > 0 && (w > maxEdgeSize || h > maxEdgeSize) )
		{
			return getSheetPageImageDpi(sheet, sheetPage,
					CellsUtils.getResForSize(sheet, sheetPage, maxEdgeSize),
					mode);
		} // else
		return getSheetPageImageDpi(sheet, sheetPage, dpi, mode);
	}

	@Override public PageRenditionBundle renderThumbnail(int pageIndex, int maxSize) throws DocumentProcessingException
	{
		init();
		// Unlike renderPage, there is no check for a -1 sheet here, and the colour mode is always
		// full colour.
		int sheetIndex = _pi.getPageSheet(pageIndex);
		WorksheetCollection wsc = _doc.getWorksheets();
		Worksheet sheet = wsc.get(sheetIndex);
		int sheetPage = _pi.getSheetPage(pageIndex);
		return getSheetPageImageDpi(sheet, sheetPage, CellsUtils.getResForSize(sheet, sheetPage, maxSize),
				ColorReduceMode.COLOR);
	}

	@Override public boolean renderThumbnails(DocProcessor.RenditionStream rs, int maxSize, int[] pageIndices)
			throws DocumentProcessingException
	{
		init();
		// A null or empty selection means every page, from 0 to total-1, is rendered.
		if( pageIndices == null || pageIndices.length == 0 )
		{
			pageIndices = getAllPages();
		}
		boolean proceed = true;
		for( int pageIndex : pageIndices )
		{
			PageRenditionBundle prb = renderThumbnail(pageIndex, maxSize);
			// The stream decides whether to go on; the loop stops at the first false, and that
			// false is what the method returns.
			proceed = rs.postRendition(pageIndex, prb);
			if( !proceed )
				break;
		}
		return proceed;
	}

	@Override public List<RenditionInfo> getRenditionInfos() throws DocumentProcessingException
	{
		init();
		List<RenditionInfo> pris = new ArrayList<>();
		int total = _pi.getTotalPages();
		for( int pageIndex = 0; pageIndex<total; ++pageIndex )
		{
			final int sheetIndex = _pi.getPageSheet(pageIndex);
			// The size is looked up per sheet, not per page, so every page of a sheet reports that
			// sheet's first-page size; getPageSheet only returns sheets with at least one page, so
			// the entry is always set.
			Dimension2D dim = _pi.getPageDims(sheetIndex);
			// Divides by 72 to turn points into inches, so a 612 by 792 page becomes 8.5 by 11 and
			// calcWidth and calcHeight can scale it by any dpi.
			RenditionInfo pri = new RenditionInfo(0, 0, dim.getWidth()/72, dim.getHeight()/72);
			pri.setFileType(_ft);
			pris.add(pri);
		}
		return pris;
	}

	/* render one page of a sheet to an image via Aspose
	*/
	private static PageRenditionBundle getSheetPageImageDpi(
			final Worksheet work_sheet, int pageIndex, final int dpi, ColorReduceMode mode) throws DocumentProcessingException
	{
		ImageOrPrintOptions opts = new ImageOrPrintOptions();
		final SheetRender sr;
		try
		{
			sr = new SheetRender(work_sheet, opts);
		}
		catch(Exception ex)
		{
			String sheetName = work_sheet.getName();
			throw new DocumentProcessingException(STRINGS[0] + sheetName + "", ex);
		}
		float[] dims75 = sr.getPageSize(pageIndex);
		// The bitmap is sized from the page's point size at the target dpi, and the drawing is
		// then scaled to fill it.
		int w_px = ConvUtils.ptsToPixels(dims75[0], dpi);
		int h_px = ConvUtils.ptsToPixels(dims75[1], dpi);

		BufferedImage bufferedImage = new BufferedImage(w_px, h_px, DocProcessor.getBIType(mode));
		final Graphics2D grax = bufferedImage.createGraphics();
		// At 96 dpi the scale is 1; at 300 dpi the drawing is enlarged 3.125 times, so the
		// rendered content fills the bitmap sized above.
		float scale = dpi/96f; //scale trans must fit DPI
		grax.setTransform(AffineTransform.getScaleInstance(scale, scale));

		sr.toImage(pageIndex, grax);
		grax.dispose();
		// Dithering is done as a separate pass after drawing; the other reduced modes rely only on
		// the image type chosen by getBIType.
		if( mode == ColorReduceMode.BINARY_WITH_DITHERING )
			bufferedImage = ConvUtils.convertToBinaryDithering(bufferedImage);
		return new PageRenditionBundle(bufferedImage, dpi);
	}

	/**
	 * Makes one SheetRender per worksheet with default options to learn its page count and
	 * first-page size; a workbook with no sheets makes the PaginationInfo constructor throw
	 * IllegalArgumentException.
	 */
	static PaginationInfo getPaginationInfo(Workbook doc) throws DocumentProcessingException
	{
		WorksheetCollection worksheets = doc.getWorksheets();
		ImageOrPrintOptions opts = new ImageOrPrintOptions();
		int ws_count = worksheets.getCount();
		PaginationInfo pi = new PaginationInfo(ws_count);
		for(int i=0; i<ws_count; ++i)
		{
			Worksheet work_sheet = worksheets.get(i);
			SheetRender sr;
			try
			{
				sr = new SheetRender(work_sheet, opts);
			}
			catch(Exception ex)
			{
				String sheetName = work_sheet.getName();
				throw new DocumentProcessingException(STRINGS[4] + sheetName + "", ex);
			}
			int pageCount = sr.getPageCount();
			pi.setPageCount(i, pageCount);
			//now also record the page dimensions
			if(pageCount>0)
			{
				float[] dims75 = sr.getPageSize(0); //get to know the first page dimen.
				pi.setPageDims(i, dims75[0], dims75[1]); //then set to the cache
			}
		}
		return pi;
	}

	/**
	 * Keeps track and interaction between absolute document page nr vs. the MSExcel per-sheet page indices
	 */
	static class PaginationInfo
	{
		/**
		 * Message texts looked up by index for the IllegalArgumentException messages below.
		 */
		private static final String[] STRINGS;

		// unpacks the message texts used by this class
		static
		{
			final int[] keys = {51, 29, 82, 106, 7, 73, 87};
			String[] decoded = new String[5];
			int count = 0;
			String packed = "";
			int packedLength = packed.length();
			char chunkLength = '\u0018';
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
						chunkLength = '\u0018';
						pos = -1;
					}
					pos++;
					chunk = packed.substring(pos, pos + chunkLength);
					secondPart = true;
				}
			}
			STRINGS = decoded;
		}

		private int[] pageCounts; //array of pages in each WS
		private Dimension2D[] pageDims;
		private int totalPages = 0;

		PaginationInfo(int sheets)
		{
			if(sheets<1)
				throw new IllegalArgumentException(STRINGS[3]);
			pageCounts = new int[sheets];
			pageDims = new Dimension2D[sheets];
		}

		void setPageCount(int sheetIndex, int pages)
		{
			if(pages<0)
				throw new IllegalArgumentException(STRINGS[0]);
			// Takes away the sheet's old count before adding the new one, so setting sheet 0 to 3
			// and then to 5 leaves a total of 5, not 8.
			totalPages -= pageCounts[sheetIndex]; //remove contrib
			pageCounts[sheetIndex] = pages;
			totalPages += pageCounts[sheetIndex];
		}

		int getPageCount(int sheetIndex)
		{
			if( sheetIndex < 0 || sheetIndex >= pageCounts.length)
				throw new IllegalArgumentException(STRINGS[2]);
			return pageCounts[sheetIndex];
		}

		/**
		 * Despite the parameter names, getPaginationInfo passes the values from
		 * SheetRender.getPageSize, the same units that getRenditionInfos divides by 72.
		 */
		void setPageDims(int sheetIndex, double pixelWidth, double pixelHeight)
		{
			PageDimensions pd = new PageDimensions(pixelWidth, pixelHeight);
			pageDims[sheetIndex] = pd;
		}

		Dimension2D getPageDims(int sheetIndex)
		{
			Dimension2D dim = pageDims[sheetIndex];
			// Hands back a new object so that callers cannot change the cached size.
			return new PageDimensions(dim.getWidth(), dim.getHeight());
		}

		int getTotalPages() {return totalPages;}

		/**
		 * Walks the sheets while adding up their page counts; with counts [2, 0, 3], page 3 fails
		 * against 2 and again against 2, then falls under 5 and gives sheet 2. Empty sheets are
		 * skipped by this test, and -1 means the index is past the end.
		 */
		int getPageSheet(int docPageIndex)
		{
			if( docPageIndex < 0 )
				throw new IllegalArgumentException(STRINGS[1]);
			int off = 0;
			for( int ws = 0; ws<pageCounts.length; ++ws )
			{
				int wsPages = pageCounts[ws];
				if( docPageIndex < off + wsPages )
					return ws;
				off += wsPages;
			}
			return -1;
		}

		/**
		 * Uses the same walk as getPageSheet but returns the offset within the sheet; with counts
		 * [2, 0, 3], page 3 gives 3 - 2 = 1.
		 */
		int getSheetPage(int docPageIndex)
		{
			if( docPageIndex < 0 )
				throw new IllegalArgumentException(STRINGS[4]);
			int off = 0;
			for( int ws = 0; ws<pageCounts.length; ++ws )
			{
				int wsPages = pageCounts[ws];
				if( docPageIndex < off + wsPages )
					return docPageIndex - off;
				off += wsPages;
			}
			return -1;
		}
	}

	private int[] getAllPages() throws DocumentProcessingException
	{
		return IntStream.range(0, _pi.getTotalPages()).toArray();
	}
}
