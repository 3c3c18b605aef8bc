package daltetec.model.release;

import com.miriria.tc.model.object.RenditionInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;

import scanclient.model.annotations.Annotation;
import scanclient.util.FileType;
import scanclient.util.StringUtils;

import daltetec.model.ocr.OcrPageInfo;

/**
 * Adapts one exported page's image file and page information to the page descriptor used for PDF
 * generation. Every getter that reads page information returns null when that information is
 * absent, so a page can be described by its file alone. OCR data is looked up by the profile name
 * passed to the constructor.
 */
class PageInfoDescriptor implements ImageOutputUtils.IPdfGenerator.PageDescriptor
{
	final File imgFile;
	final ImageOutputUtils.PageInfoEx pageInfo;
	final String ocrProfileName;

	PageInfoDescriptor( File imageFile, ImageOutputUtils.PageInfoEx pageInfo, String ocrProfileName )
	{
		this.imgFile = imageFile;
		this.pageInfo = pageInfo;
		this.ocrProfileName = ocrProfileName;
	}

	public File getImageFile(){ return imgFile; }
	/**
	 * Converts the information on each call instead of storing the result.
	 */
	public RenditionInfo getRenditionInfo(){ return pageInfo != null ? ImageOutputUtils.getAsRenditionInfo( pageInfo ) : null; }
	public FileType getFileType(){ return pageInfo != null ? pageInfo.getFileType() : null; }

	/**
	 * Returns null when there is no page information, no profile name, or no OCR data for that
	 * profile; only then does it ask for the data a second time and convert it with
	 * toSoftReferencing.
	 */
	public OcrPageInfo getOcrPageInfo() throws IOException
	{
		if( pageInfo == null )
			return null;

		if( StringUtils.nullOrEmpty( ocrProfileName ) )
			return null;

		if( pageInfo.getOcrData( ocrProfileName ) == null )
			return null;

		return pageInfo.getOcrData( ocrProfileName ).toSoftReferencing();
	}

	public List<Annotation> getAnnotations()
	{
		return pageInfo != null ? pageInfo.getAnnotations() : null;
	}

	public String getBookmark()
	{
		return pageInfo != null ? pageInfo.getBookmark() : null;
	}
}
