/*
 * Abstracts a resource addressed by a URI, with streams, size, existence, deletion and file type;
 * resources compare equal by URI.
 */
package daltetec.util.resource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import scanclient.util.FileType;
import scanclient.util.MD5Checksum;

public interface Resource {
	public URI getURI();
	public InputStream getInputStream() throws IOException;
	public OutputStream getOutputStream() throws IOException;
	public String getName();
	public FileType getFileType();
	
	public boolean delete();
	public long length();
	public boolean exists();
	public File getAsFile() throws UnsupportedOperationException;

	
	public static String uniqueName(Object... args) {
		// Joins the arguments' string forms, each prefixed by its length (or a null marker), so
		// ("ab","c") and ("a","bc") yield different checksums.
		String toChecksum = "";
		for(Object obj : args) 
			toChecksum += (obj == null) ? "n;" : (String.valueOf(obj).length() + ":" + obj);
		
		return MD5Checksum.getMD5ChecksumStringUTF8(toChecksum);
	}
	
	/**
	 * An overload, not Object.equals: used only when the argument's static type is Resource.
	 */
	public default boolean equals(Resource resource) throws UnsupportedOperationException {
		if (resource == null) return false;
		return this.getURI().equals(resource.getURI());
	}
}
