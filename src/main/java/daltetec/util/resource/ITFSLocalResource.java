package daltetec.util.resource;

import com.miriria.resources.Resource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.util.Optional;

import scanclient.util.FileType;
import scanclient.util.FileUtils;

/**
 * A file resource with the "itfs" scheme, located below
 * a root directory that has to be set first.
 */
public class ITFSLocalResource implements Resource {
    
    public static final String SCHEME = "itfs";
    
    /** File system must be initialized with a root directory */
    private static File rootDir = null;
    
    public static void setRootDir(File rootDir) {
        ITFSLocalResource.rootDir = rootDir;
    }
    
    private URI uri;
    
    private Optional<FileType> fileType = null;

    /**
     * Construct a local resource for the given id and file name.
     * The URI has the form itfs:/id/fileName.
     * 
     * @param sheetId Id under which the file resides
     * @param fileName File name, must not reference a parent directory
     */
    public ITFSLocalResource(long sheetId, String fileName) {
        // Names that reference a parent directory are rejected before they become part of the URI.
        FileUtils.assertFileNameDoesNotReferenceParentDir(fileName);
        
        // For example, sheetId 12 and "scan.tif" give itfs:/12/scan.tif.
        try {
            this.uri = new URI(SCHEME, null, String.format("/%s/%s", sheetId, fileName), null);
        } catch (URISyntaxException ex) {
            throw new IllegalArgumentException(ex);
        }
    }
    
    /**
     * Construct a local resource for the given file name below
     * the given directory URI.
     * 
     * @param resourceDesc Directory URI under which the file resides
     * @param fileName File name for the resource
     */
    public ITFSLocalResource(URI resourceDesc, String fileName) {
         // The directory path and the name are joined with "/" and quoted into a new URI. The name
         // is not checked here, but getAsFile rejects any path outside rootDir.
         this(childUri(resourceDesc, fileName));
    }

    private static URI childUri(URI resourceDesc, String fileName) {
        try {
            return new URI(resourceDesc.getScheme(), null, resourceDesc.getPath() + "/" + fileName, null);
        } catch (URISyntaxException ex) {
            throw new IllegalArgumentException(ex);
        }
    }
    
    /**
     * Construct a local resource from the given URI.
     * 
     * @param uri 
     */
    public ITFSLocalResource(URI uri) {
        if (!uri.toString().startsWith(SCHEME))
            throw new IllegalArgumentException("Illegal URI: " + uri);
        
        this.uri = uri;
    }
    
    /**
     * Presets the file type so that getFileType skips detection.
     */
    ITFSLocalResource(URI uri, FileType fileType) {
        this(uri);
        this.fileType = Optional.of(fileType);
    }

    public File getAsFile() {
        
        if (rootDir == null)
            throw new IllegalStateException(String.format("The %s must be initialized "
                    + "with a root directory under which all resources are located.", 
                            ITFSLocalResource.class));
        
        // The check runs on every access, so each I/O method throws RuntimeException for a path
        // that resolves outside rootDir. An IOException from the check is wrapped in a
        // RuntimeException as well.
        File f = new File(rootDir, uri.getPath());
        try {
            if (!FileUtils.isFileBelowDir(f, rootDir)) {
                throw new RuntimeException("Illegal attempt to access file " + f.getAbsolutePath());
            }
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
        return f;
    }

    @Override
    public URI getURI() {
        return uri;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return new BufferedInputStream(Files.newInputStream(getAsFile().toPath()), 1024 * 1024);
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return new BufferedOutputStream(Files.newOutputStream(getAsFile().toPath()), 1024 * 1024);
    }
    
    @Override
    public String getName() {
        return getAsFile().getName();
    }

    public FileType getFileType() {
        if (fileType == null) {
            try {
                // Detection goes through getAsFile, so an unset root or a path outside the root
                // also ends as UNKNOWN, because the exception is caught.
                fileType = Optional.of(FileType.detect(getAsFile()));
            } catch (Exception ex) {
                fileType = Optional.empty();
            }
        }
        return fileType.orElse(FileType.UNKNOWN);
    }
    
    @Override
    public boolean delete() {
        return getAsFile().delete();
    }

    @Override
    public long length() {
        return getAsFile().length();
    }

    public boolean exists() {
        return getAsFile().exists();
    }

    @Override
    public String getAbsolutePath() {
        return getAsFile().getAbsolutePath();
    }

    public long lastModified() {
        return getAsFile().lastModified();
    }

}
