package com.miriria.resources;

import java.io.File;
import java.net.URI;

/**
 * A directory addressed by a URI that hands out the resources below it.
 */
public interface DirResource {
	public URI getURI();
	public String getName();
	public boolean delete();
	public File getAsFile() throws UnsupportedOperationException;
	public Resource getResource(String subResPath);
}
