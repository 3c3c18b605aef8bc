/*
 * Adapts a scanned Page to the PageInfoEx view used by image output, passing size, title, file
 * type and metadata through from the page. Resolution falls back to a default when the page
 * reports 1 dpi or less, and OCR data is read lazily from the page's metadata resource.
 */
package daltetec.model.release;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import scanclient.model.NodeMetaData;
import scanclient.model.Page;
import scanclient.model.annotations.Annotation;
import scanclient.util.FileType;

import daltetec.model.ocr.OcrPage;
import daltetec.model.ocr.OcrPageInfo;
import com.diffplug.common.base.Errors;

public class PageInfoImpl implements ImageOutputUtils.PageInfoEx {
	
	private final Page page;
	private final List<Annotation> annotations;

	public PageInfoImpl(Page page) {
		this(page, page.getAnnotations());
	}

	@Override
	public int getWidth() {
		return page.getImageWidth();
	}
	
	@Override
	public int getHeight() {
		return page.getImageHeight();
	}

	public PageInfoImpl(Page page, List<Annotation> annotations) {
		this.page = page;
		this.annotations = annotations;
	}

	@Override
	public double getDpiX() {
		// Any value of 1 or less, such as 0, yields DEFAULT_DPI instead.
		return page.getDpiX() > 1 ? page.getDpiX() : ImageOutputUtils.DEFAULT_DPI;
	}

	@Override
	public double getDpiY() {
		return page.getDpiY() > 1 ? page.getDpiY() : ImageOutputUtils.DEFAULT_DPI;
	}

	@Override
	public String getBookmark() {
		return null;
	}

	@Override
	public String getTitle() {
		return page.getTitle();
	}

	@Override
	public boolean isEDoc() {
		return page.isEDoc();
	}

	@Override
	public FileType getFileType() {
		return page.getFileType();
	}

	@Override
	public List<Annotation> getAnnotations() {
		// Read-only view, not a copy, so later changes to the underlying list still show through.
		return Collections.unmodifiableList(annotations);
	}

	@Override
	public List<NodeMetaData> getNodeMetaData() {
		return Collections.unmodifiableList(page.getAllMetaData());
	}
	
	@Override
	public OcrPageInfo getOcrData(String extension) throws IOException {
		NodeMetaData metaData = page.getMetaDataByTypeAndName(NodeMetaData.Type.OCR_DATA, extension);
		// No OCR metadata under this extension gives null rather than empty info.
		if (metaData == null) {
			return null;
		}
		
		// The stream is opened only when the supplier is called, and Errors.rethrow turns its
		// IOException into an unchecked one; a rotation of 89.6 is rounded to 90.
		return new OcrPageInfo(() -> Errors.rethrow().get(() -> {
			try (InputStream in = page.getMetaDataResource(metaData).getInputStream()) {
				return OcrPage.deserialize(in);
			}
        }), Optional.ofNullable(Math.round(page.getRotation().doubleValue())).orElse(0L));
	}

}
