package daltetec.util.resource;

import com.miriria.resources.DirResource;
import com.miriria.resources.Resource;

import java.io.File;
import java.net.URI;

import scanclient.util.FileUtils;

/**
 * A directory resource on the local file system.
 */
public class FileSystemDirResource implements DirResource {

    public static final String SCHEME = "file";

    private URI uri;

    /**
     * Construct a resource for the given sub-path of a base directory resource.
     */
    public FileSystemDirResource(DirResource baseRes, String uri) {
        // The string is used as a path relative to the base directory's file and is not parsed as
        // a URI.
        this(new File(baseRes.getAsFile(), uri).toURI());
    }

    /**
     * Construct a local resource for the given directory.
     *
     * @param dir
     */
    public FileSystemDirResource(File dir) {
        // The URI check runs first. A file that is not a directory is rejected here.
        this(dir.toURI());
        if (!dir.isDirectory())
            throw new IllegalArgumentException("The provided file object must be a directory");
    }

    /**
     * Construct a local resource from the given URI.
     *
     * @param uri
     */
    public FileSystemDirResource(URI uri) {
        // Only the prefix is checked, so any URI whose text starts with "file" is accepted.
        if (!uri.toString().startsWith(SCHEME))
            throw new IllegalArgumentException("Illegal URI: " + uri);

        this.uri = uri;
    }

    public URI getURI() {
        return uri;
    }

    public String getName() {
        return getAsFile().getName();
    }

    public boolean delete() {
        return FileUtils.deleteDir(getAsFile());
    }

    @Override
    public File getAsFile() throws UnsupportedOperationException {
        return new File(uri);
    }

    @Override
    public Resource getResource(String subResPath) {
        return new FileSystemResource(new File(getAsFile(), subResPath));
    }

}
