package daltetec.boxcrawler.box;

import com.box.sdk.BoxAPIConnection;
import com.box.sdk.BoxAPIException;
import com.box.sdk.BoxFile;
import com.owlike.genson.Genson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import daltetec.boxcrawler.Util;
import daltetec.boxcrawler.config.Config;
import daltetec.boxcrawler.model.IT_BoxFile;
import daltetec.boxcrawler.model.IT_BoxMetadata;
import daltetec.boxcrawler.model.IT_BoxMetadataProperty;
import daltetec.boxcrawler.model.json.BoxMetadataCollection;
import daltetec.boxcrawler.model.json.Metadata;
import daltetec.boxcrawler.model.json.MetadataProperty;
import daltetec.pdf.PdfExplorer;
import daltetec.pdf.PdfPageInfo;

/**
 * This class handle all the SDK specific download operations.
 * It generates the UUID of the folder, subfolders, saves the batch.xml and
 * metadata.
 */
class BoxDownloadManager {

  private final static Logger logger = LogManager.getLogger(BoxDownloadManager.class.getName());

  /**
   * Formatted with MessageFormat, so literal single quotes would need doubling. {2} is inserted as
   * is, because it holds already-built Property lines. {0}, {1} and {3} are escaped by the caller.
   */
  private static final String IMPORTD_XML_TEMPLATE =
    "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
    "<MiriRia version=\"1.0\" xmlns=\"http://miriria.com/xmlschema/v1.0\">\n" +
    "  <Batch jobName=\"{0}\"  name=\"{1}\">\n" +
    "    <Document>\n" +
    "{2}\n" +
    "      <Page fileName=\"{3}\" eDoc=\"false\"/>\n" +
    "    </Document>\n" +
    "  </Batch>\n" +
    "</MiriRia>\n";

  /**
   * In MessageFormat, '' is one literal quote, so the value is delimited by single quotes. This is
   * why values go through toEscaped, which turns ' into &apos;.
   */
  private static final String IMPORTD_XML_PROPERTY_TEMPLATE =
    "      <Property name=\"{0}\" value=''{1}'' />\n";

  private final BoxAPIConnection api;
  private final String saveDirectory;
  private final Genson genson;
  private final Config config;

  public BoxDownloadManager(BoxAPIConnection api, String saveDirectoryPath, boolean createDirectory,
                            Config config) throws IOException {
    this.api = api;
    this.config = config;

    File dir = new File(saveDirectoryPath);

    // If the path exists but is a regular file, mkdirs fails and an IOException is thrown.
    if (!dir.exists() || !dir.isDirectory()) {

      if(!createDirectory) {
        throw new IOException(String.format("The directory (%s) you specified, does not exist. Consider" +
          "creating it on your own or changing the createDirectory parameter to true.", saveDirectoryPath));
      }

      boolean result = dir.mkdirs();

      if (!result) {
        throw new IOException(String.format("Cannot create directory %s. Check if parent directory allows" +
          "new directories to be created or change createDirectory parameter to false", saveDirectoryPath));
      }
    }

    this.saveDirectory = dir.getAbsolutePath();
    genson = new Genson();
  }

  /**
   * Downloads the file specified in the IT_BoxFile parameter into a subdirectory named after
   * the file id and a random UUID.
   * The batch.xml is saved when the file is downloaded, and the callback is then notified.
   * @return True if successful. False if the file was filtered out by a post-download filter;
   * errors are thrown as exceptions.
   */
  public boolean downloadFile(IT_BoxFile dbFile, OnFileDownloaded onFileDownloadedCb)
          throws IOException, CrawlerException {

    BoxFile file = new BoxFile(api, dbFile.id);

    String dirName = String.format("%s-%s", dbFile.id, generateRandomUUID());
    String path = createSubDirForFile(dirName);
    String filename = file.getInfo().getName();
    // Replace : and path separators with -
    if (filename.contains(":")) {
      filename = filename.replace(":", "-");
    }
    if (filename.contains("/") || filename.contains("\\")) {
      filename = filename.replace("/", "-").replace("\\", "-");
    }
    String dlFilePath = path + "/" + filename;

    // Rejects names that still resolve outside the subdirectory after replacement, such as "..".
    File dlParent = new File(dlFilePath).getCanonicalFile().getParentFile();
    if (dlParent == null || !dlParent.equals(new File(path).getCanonicalFile())) {
      throw new IOException(String.format("Invalid file name %s for file %s", filename, dbFile.id));
    }

    BoxAPIException apiException = null;
    // Opened outside the try, so a failure to create the file throws IOException directly. On a
    // failed download, the partial file and its subdirectory stay on disk.
    FileOutputStream dlStream = new FileOutputStream(dlFilePath);

    try {
      logger.debug(String.format("Downloading file %s-%s to directory %s", file.getID(), file.getInfo().getName(), dirName));
      file.download(dlStream);
    } catch (BoxAPIException e) {
      logger.error(String.format("Box API Error when trying to download file %s. " +
              "API Response: %s, Response Code: %d", file.getID(), e.getResponse(), e.getResponseCode()), e);
      // The throw is deferred so the stream is closed first.
      apiException = e;
    } finally {
      dlStream.close();
    }

    // If there was an error downloading the file
    if (apiException != null) {
      throw new CrawlerException(dbFile.id, "Failed to download file.", apiException);
    }

    // Post-download filters checks. If one or more fails, false is returned
    boolean filtersPassed = true;

    // FEATURE: skipTextPdf
    if (config.isSkipTextPdf()) {

      // With skipTextPdf on, non-PDF files always pass. Only PDFs can be filtered out.
      boolean imageOnly = true;
      String extension = Util.getFileExtension(file.getInfo().getName());

      if (extension.equalsIgnoreCase("pdf")) {

        PdfExplorer explorer = new PdfExplorer(new File(dlFilePath), "");
        int pages = explorer.getPageCount();

        // Page indices start at 0. Scanning stops at the first page that is not image-only.
        for (int i = 0; i < pages; i++) {
          PdfPageInfo info = explorer.getPdfPageInfo(i);
          // Not image only
          if (!info.isImageOnly()) {
            imageOnly = false;
            logger.info(String.format("Found a non-image page on %s, page #%d", dlFilePath, i));
            break;
          }
        }
      }
      filtersPassed = imageOnly;
    }

    if (filtersPassed) {

      // Reached only when the filters pass. A filtered-out file stays downloaded in its
      // subdirectory, and false is returned.
      String propTemplate = createPropertiesFromFile(dbFile);

      String properties = createPropertyEntry("sys.boximport.templates", toEscaped(propTemplate));

      // Remove the first '/' (if it exists)
      String boxPath = dbFile.boxPath;
      if(boxPath.startsWith("/")) {
        boxPath = boxPath.substring(1);
      }

      properties += createPropertyEntry("sys.boximport.folder", toEscaped(boxPath));
      properties += createPropertyEntry("sys.boximport.boxfileid", toEscaped(dbFile.id));
      // A fixed literal, so no escaping is needed.
      properties += createPropertyEntry("sys.boximport.addprocessed", config.isAddProcessedMetadata() ? "true" : "false");

      if (config.isForceOriginalFilename()) {
        properties += createPropertyEntry("sys.boximport.filename", toEscaped(file.getInfo().getName()));
      }

      Exception toThrowAfter = null;
      String toThrowAfterMsg = "";
      FileOutputStream xmlStream = null;

      try {
        File xmlFile = new File(path, "batch.xml");
        xmlStream = new FileOutputStream(xmlFile);

        // properties is not escaped again, since each entry was escaped when it was built.
        Object[] params = new Object[] {toEscaped(config.getJobName()), toEscaped(dirName), properties, toEscaped(filename)};
        String xml = MessageFormat.format(IMPORTD_XML_TEMPLATE, params);

        xmlStream.write(xml.getBytes());

        // Runs before batch.xml is closed. A CrawlerException from the callback is not caught here
        // and propagates after the finally block.
        onFileDownloadedCb.call(file, dirName);
      } catch (IOException e) {
        toThrowAfterMsg = String.format("Filed to write XML for file %s", file.getInfo().getName());
        logger.error(toThrowAfterMsg, e);
        toThrowAfter = e;
      } finally {
        if (xmlStream != null) {
          try {
            xmlStream.close();
          } catch (IOException e) {
            logger.error(String.format("Failed to close the output stream for the XML for file %s", file.getInfo().getName()), e);
          }
        }
      }

      if (toThrowAfter != null) {
        throw new CrawlerException(dbFile.boxPath, toThrowAfterMsg, toThrowAfter);
      }

    } else {
      logger.warn(String.format("File %s did not pass all the post-download filters.", dlFilePath));
      return false;
    }

    return true;
  }

  /**
   * Serializes all metadata of the file to JSON, one entry per template with its path/value pairs.
   * No metadata gives an empty list.
   */
  private String createPropertiesFromFile(IT_BoxFile file) {

    BoxMetadataCollection jsonObject = new BoxMetadataCollection();
    List<Metadata> metadataList = new ArrayList<>();
    Collection<IT_BoxMetadata> metadata = file.metadata;

    for (IT_BoxMetadata md : metadata) {
      Metadata jsonMetadata = new Metadata();
      jsonMetadata.setTemplate(md.template);
      jsonMetadata.setScope(md.scope);

      List<MetadataProperty> propertyList = new ArrayList<>();

      for (IT_BoxMetadataProperty prop : md.properties) {
        MetadataProperty jsonProperty = new MetadataProperty();
        jsonProperty.setPath(prop.path);
        // numbers go out as JSON numbers, so that the release tells them from text that looks numeric
        jsonProperty.setValue("Integer".equals(prop.valueType) || "Double".equals(prop.valueType) ? genson.deserialize(prop.value, Object.class) : prop.value);
        propertyList.add(jsonProperty);
      }

      jsonMetadata.setProperties(propertyList);
      metadataList.add(jsonMetadata);
    }

    jsonObject.setMetadata(metadataList);

    return genson.serialize(jsonObject);
  }

  private String createPropertyEntry(String name, String value) {
    Object[] params = new Object[] {name, value};
    return MessageFormat.format(IMPORTD_XML_PROPERTY_TEMPLATE, params);
  }

  public void deleteOutputDirectory() throws IOException {
    deleteFolderR(new File(saveDirectory));
  }

  /**
   * Files are retried before giving up. Directories get a single delete attempt after their
   * contents are removed.
   */
  private void deleteFolderR(File directory) throws IOException {

    File[] files = directory.listFiles();

    if (files != null) {
      for (File f : files) {
        if (f.isDirectory()) {
          deleteFolderR(f);
        } else {
          // 3 attempts at 1000 ms intervals. The sleep also follows the last failed attempt, so
          // one file can take about 3 s to fail.
          boolean result = deleteFileWithRetries(f, 3, 1000);

          if (!result) {
            throw new IOException(String.format("Failed to delete %s", f.getAbsolutePath()));
          }
        }
      }
    }

    // The folder should be empty now that all the files were deleted.
    boolean result = directory.delete();

    if (!result) {
      throw new IOException(String.format("Failed to delete %s", directory.getAbsolutePath()));
    }
  }

  private boolean deleteFileWithRetries(File file, int retries, int delayMs) throws IOException {

    for (int i = 0; i < retries; i++) {
      logger.info(String.format("Trying to delete %s - attempt %d/%d", file.getAbsolutePath(), i + 1, retries));

      if (file.delete()) {
        return true;
      }

      try {
        Thread.sleep(delayMs);
      } catch (InterruptedException e) {
        logger.error(String.format("Tread interrupted while trying to delete %s", file.getAbsolutePath()), e);
      }
    }

    return false;
  }

  /**
   * Generates a random UUID to be used as a subfolder
   * @return Random UUID (v4).
   */
  private String generateRandomUUID() {
    return UUID.randomUUID().toString();
  }

  /**
   * Helper method to create the directory in the specified path for the download file.
   * @return Absolute path of the subdir
   * @throws RuntimeException if subdir already exists (generated UUID collided)
   * @throws IOException when failed to create directory
   */
  private String createSubDirForFile(String dirName) throws RuntimeException, IOException {

    String path = this.saveDirectory + "/" + dirName;
    File dir = new File(path);

    // Reached only if a generated UUID repeats for the same file id.
    if (dir.exists()) {
      throw new RuntimeException(String.format("Directory %s already exists.", path));
    }

    boolean result = dir.mkdirs();

    if (!result) {
      throw new IOException(String.format("Cannot create directory %s. Check if parent directory allows" +
              "new directories to be created.", path));
    }

    return path;
  }

  /**
   * Interface you must conform to in order to use the downloadFile method
   */
  public interface OnFileDownloaded {
    void call(BoxFile boxFile, String directory) throws CrawlerException;
  }

  /**
   * Each character's index must match the index of its replacement in ESCAPE_STRINGS. Keep both in
   * the same order.
   */
  public static final String ESCAPE_CHARS = "<>&\"'";
  public static final List<String> ESCAPE_STRINGS =
    Collections.unmodifiableList(Arrays.asList("&lt;", "&gt;", "&amp;", "&quot;", "&apos;"));
  /**
   * The pass-through range runs from space (0x20) to 0x7f inclusive. compareTo on one-character
   * strings compares the char values.
   */
  private static String UNICODE_LOW = " ";
  private static String UNICODE_HIGH = "\u007f";

  public static String toEscaped(String content) {
    String result = content;

    if (content != null && content.length() > 0) {
      String character;
      boolean modified = false;
      int pos;
      StringBuilder stringBuilder = new StringBuilder(content.length());

      int count = content.length();
      // loop on the string content char by char
      for (int i = 0; i < count; i++) {
        character = content.substring(i, i + 1);
        // check if the char is a special xml char
        pos = ESCAPE_CHARS.indexOf(character);

        if (pos > -1) {
          stringBuilder.append(ESCAPE_STRINGS.get(pos));
          modified = true;
        } else {
          // check for character in normal ascii range
          if ((character.compareTo(UNICODE_LOW) > -1) && (character.compareTo(UNICODE_HIGH) < 1)) {
            stringBuilder.append(character);
          } else {
            int codePoint = content.codePointAt(i);
            // a surrogate pair is stored as one escaped code point
            if (Character.isSupplementaryCodePoint(codePoint)) {
              stringBuilder.append("&#" + codePoint + ";");
              i++;
            // character zero, other low controls and lone surrogates are dropped
            } else if ((codePoint >= 0x20 && !Character.isSurrogate(character.charAt(0)))
                || codePoint == '\t' || codePoint == '\n' || codePoint == '\r') {
              // else store escaped unicode
              stringBuilder.append("&#" + codePoint + ";");
            }
            modified = true;
          }
        }
      }

      // When nothing changed, the original instance is returned. Null and empty input are returned
      // unchanged.
      if (modified) {
        result = stringBuilder.toString();
      }
    }
    return result;
  }
}
