package daltetec.util.resource;

import com.miriria.resources.DirResource;
import com.miriria.resources.Resource;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import scanclient.util.FileUtils;

/**
 * A directory resource with the "itfs" scheme, located below
 * a root directory that has to be set first.
 */
public class ITFSLocalDirResource implements DirResource {
    
    public static final String SCHEME = "itfs";
    
    /** File system must be initialized with a root directory */
    private static File rootDir = null;
    
    /**
     * All instances share rootDir, and getAsFile throws IllegalStateException until it is set.
     * ITFSLocalResource keeps its own root, which must be set separately.
     */
    public static void setRootDir(File rootDir) {
        ITFSLocalDirResource.rootDir = rootDir;
    }
    
    private URI uri;

    /**
     * Construct a local resource for the given resource id and path fragments
     * (e.g., /foo), appended in order.
     * 
     * @param resId
     * @param subResPath Should begin with "/"
     */
    public ITFSLocalDirResource(long resId, String... subResPath) {
        // Builds itfs:/<resId> and appends each fragment exactly as given, so fragments need their
        // leading "/". For example, (7, "/a", "/b") gives itfs:/7/a/b.
        StringBuilder s = new StringBuilder(String.format("/%s", resId));
        for (int i = 0; i < subResPath.length; ++i) {
            s.append(subResPath[i]);
        }
        URI uri;
        try {
            uri = new URI(SCHEME, null, s.toString(), null);
        } catch (URISyntaxException ex) {
            throw new IllegalArgumentException(ex);
        }
        
        if (!uri.toString().startsWith(SCHEME))
            throw new IllegalArgumentException("Illegal URI: " + uri);
        
        this.uri = uri;
    }
    
    /**
     * Construct a local resource from the given URI.
     * 
     * @param uri 
     */
    public ITFSLocalDirResource(URI uri) {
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
    public File getAsFile() {
        
        if (rootDir == null)
            throw new IllegalStateException(String.format("The %s must be initialized "
                    + "with a root directory under which all resources are located.", 
                            ITFSLocalDirResource.class));
        
        // The URI path, for example /7/a, is resolved below rootDir, which is read again on every
        // call.
        File file = new File(rootDir, uri.getPath());
        if (!file.toPath().toAbsolutePath().normalize()
                .startsWith(rootDir.toPath().toAbsolutePath().normalize()))
            throw new IllegalArgumentException("Illegal URI: " + uri);
        return file;
    }
    
    @Override
    public Resource getResource(String subResPath) {
        // The child is an ITFSLocalResource, so its root directory comes from that class.
        return new ITFSLocalResource(uri, subResPath);
    }

}
