/*
 * Holds only a URI that names a host, so the resource can be identified and passed on but not
 * read, written or inspected locally. Every accessor except getURI and getAbsolutePath throws
 * UnsupportedOperationException.
 */
package daltetec.util.resource;

import com.miriria.resources.Resource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import scanclient.util.FileType;
import scanclient.util.StringUtils;

/**
 * A resource on a remote host; only its URI is available.
 */
public class ITFSRemoteResource implements Resource {
    
    private URI uri;

    /**
     * Construct a "remote" resource from a URI with a non-empty authority.
     * 
     * @param uri
     */
    public ITFSRemoteResource(URI uri) {
        if (StringUtils.nullOrEmpty(uri.getAuthority())) {
            throw new IllegalArgumentException("Remote resources require an authority to be present in the URI");
        }
        this.uri = uri;
    }

    @Override
    public URI getURI() {
        return uri;
    }

    public File getAsFile() throws UnsupportedOperationException {
        throw new UnsupportedOperationException("Method getAsFile is not supported for ITFS remote resources!");
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // The stream methods throw the unchecked UnsupportedOperationException rather than the
        // declared IOException, so a caller that catches only IOException will not handle it.
        throw new UnsupportedOperationException("Method not supported by the implementation");
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        throw new UnsupportedOperationException("Method not supported by the implementation");
    }

    @Override
    public String getName() {
        throw new UnsupportedOperationException("Method not supported by the implementation");
    }

    public FileType getFileType() {
        throw new UnsupportedOperationException("Method not supported by the implementation");
    }

    @Override
    public boolean delete() {
        throw new UnsupportedOperationException("Method not supported by the implementation");
    }

    @Override
    public long length() {
        throw new UnsupportedOperationException("Method not supported by the implementation");
    }

    public boolean exists() {
        throw new UnsupportedOperationException("Method not supported by the implementation");
    }

    @Override
    public String getAbsolutePath() {
        // Gives the full URI string, with scheme and authority included, in place of a local file
        // path.
        return uri.toString();
    }

    public long lastModified() {
        throw new UnsupportedOperationException("Method not supported by the implementation");
    }


}
