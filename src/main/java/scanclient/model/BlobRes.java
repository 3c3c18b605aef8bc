package scanclient.model;

import java.io.Serializable;

/**
 * Reference to a stored binary artefact (a blob) of a page, e.g. an earlier image or an engine
 * response: its resource URI, mime type, size and when it was stored.
 */
public class BlobRes implements Serializable {
	private static final long serialVersionUID = 1L;

	private String uri;
	private String mimeType;
	private long size;
	private long created;

	public BlobRes() {
	}

	public BlobRes(String uri, String mimeType, long size) {
		this.uri = uri;
		this.mimeType = mimeType;
		this.size = size;
		this.created = System.currentTimeMillis();
	}

	public String getUri() {
		return uri;
	}

	public String getMimeType() {
		return mimeType;
	}

	public long getSize() {
		return size;
	}

	public long getCreated() {
		return created;
	}

	@Override
	public String toString() {
		return uri;
	}
}
