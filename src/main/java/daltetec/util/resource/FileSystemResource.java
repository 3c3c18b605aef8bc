/*
 * Wraps a file: URI as a local Resource, turning it into a java.io.File on every call, so each
 * operation sees the current state of the file system. Reads and writes go through 1 MiB buffered
 * NIO streams. The file type is detected on first request and then cached.
 */
package daltetec.util.resource;

import com.miriria.resources.Resource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.Optional;

import scanclient.util.FileType;
import scanclient.util.FileUtils;

/**
 * Only representable by a file currently and always local.
 */
public class FileSystemResource implements Resource {

  public static final String SCHEME = "file";

  private URI uri;

  /**
   * Null means not yet detected, empty means detection failed, and present holds the type; the
   * copy constructor carries over whichever state the source had.
   */
  private Optional<FileType> fileType = null;

  public FileSystemResource(File file) {
    this(file.toURI());
  }

  public FileSystemResource(File file, FileType fileType) {
    this(file.toURI(), fileType);
  }

  public FileSystemResource(URI uri) {
    // Only a string prefix test, so any URI text starting with "file" passes.
    if (!uri.toString().startsWith(SCHEME))
      throw new IllegalArgumentException("Illegal URI: " + uri);

    this.uri = uri;
  }

  public FileSystemResource(FileSystemResource other) {
    this.uri = other.uri;
    this.fileType = other.fileType;
  }

  FileSystemResource(URI uri, FileType fileType) {
    this(uri);
    this.fileType = Optional.of(fileType);
  }

  public File getAsFile() {
    return new File(uri);
  }

  @Override
  public boolean delete() {
    return getAsFile().delete();
  }

  @Override
  public long length() {
    return getAsFile().length();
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
    // Files.newOutputStream with no options creates the file, or truncates it if it already
    // exists.
    return new BufferedOutputStream(Files.newOutputStream(getAsFile().toPath()), 1024 * 1024);
  }

  @Override
  public String getName() {
    return getAsFile().getName();
  }

  public FileType getFileType() {
    if (fileType == null) {
      try {
        fileType = Optional.of(FileType.detect(new File(uri)));
      } catch (Exception ex) {
        // Failure is cached as empty, so detection is not retried and later calls return UNKNOWN.
        fileType = Optional.empty();
      }
    }
    return fileType.orElse(FileType.UNKNOWN);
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

  public static FileSystemResource fromLeafFile(File file) {
    return new FileSystemResource(FileUtils.asFastFile(file));
  }

  public static FileSystemResource fromLeafFile(File file, FileType fileType) {
    return new FileSystemResource(FileUtils.asFastFile(file), fileType);
  }

}
