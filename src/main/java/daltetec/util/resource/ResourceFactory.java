/*
 * Chooses a Resource implementation from a URI's scheme, "itfs" or "file"; any other scheme is
 * rejected. Strings are parsed with URI.create first, and a FileType may be passed through to the
 * constructor.
 */
package daltetec.util.resource;

import com.miriria.resources.Resource;

import java.net.URI;

import scanclient.util.FileType;

public class ResourceFactory {
	public Resource getResourceForURI(String uriString) throws IllegalArgumentException {
		return getResourceForURI(URI.create(uriString));
	}
	
	public static Resource getResourceForURI(URI resourceURI) throws IllegalArgumentException {
		// A URI with no scheme, such as "data/x", has a null scheme and is rejected as "null".
		switch(String.valueOf(resourceURI.getScheme())) {
		case "itfs":
			return new ITFSLocalResource(resourceURI);
		case "file":
			return new FileSystemResource(resourceURI);
		default: {
			throw new IllegalArgumentException(
					String.format("Resource URI scheme %s is not supported.", 
								resourceURI.getScheme()));
		}
		}
	}
	
	public Resource getResourceForURI(URI resourceURI, FileType type) throws IllegalArgumentException {
		switch(String.valueOf(resourceURI.getScheme())) {
		case "itfs":
			return new ITFSLocalResource(resourceURI, type);
		case "file":
			return new FileSystemResource(resourceURI, type);
		default: {
			throw new IllegalArgumentException(
					String.format("Resource URI scheme %s is not supported.", 
								resourceURI.getScheme()));
		}
		}
	}
}
