package daltetec.boxcrawler.box;

import com.box.sdk.BoxAPIConnection;
import com.box.sdk.BoxAPIException;
import com.box.sdk.BoxFile;
import com.box.sdk.BoxFolder;
import com.box.sdk.BoxItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import daltetec.boxcrawler.DatabaseManager;
import daltetec.boxcrawler.Util;
import daltetec.boxcrawler.config.Config;

/**
 * This class handles the crawling of the required Box directory. It searches for subfolders
 * recursively and for allowed file types if defined and notifies the user via callbacks when it
 * finds a file and when it parses a folder.
 */
class BoxCrawler {

  private final static Logger logger = LogManager.getLogger(BoxCrawler.class.getName());

  private final BoxAPIConnection api;
  private DatabaseManager dbMgr;
  private Config config;

  public BoxCrawler(BoxAPIConnection api, DatabaseManager dbMgr, Config config) {
    this.api = api;
    this.dbMgr = dbMgr;
    this.config = config;
  }

  /**
   * Lists only files found in this folder (does not list recursively)
   */
  @SuppressWarnings("unused")
  public void listFiles(BoxFolder folder) {

    if (api == null) {
      throw new RuntimeException("You must connect to BoxAPI first");
    }

    for (BoxItem.Info itemInfo : folder) {
      if (itemInfo.getType().equals("file")) {
        logger.debug(itemInfo.getName());
      }
    }
  }

  /**
   * Finds the requested BoxFolder instance based on the path specified.
   */
  public BoxFolder findBoxFolder(String boxPath) throws InvalidBoxPathException {
    try {
      // Errors thrown deeper in the recursion carry only the unmatched rest of the path. They are
      // rethrown here with the full path the caller asked for.
      return findBoxFolderR(BoxFolder.getRootFolder(api), boxPath);
    } catch (InvalidBoxPathException e) {
      throw new InvalidBoxPathException(boxPath);
    }
  }

  /**
   * Recursively search for the folders contained in the specified path.
   */
  private BoxFolder findBoxFolderR(BoxFolder currentFolder, String boxPath)
          throws InvalidBoxPathException {
    String remainingPathStr = (boxPath.isEmpty()) ? "" : String.format(", remaining path: %s", boxPath);
    logger.debug(String.format("Recursively scanning folders. Current folder %s%s",
            currentFolder.getInfo().getName(), remainingPathStr));

    if (api == null) {
      throw new RuntimeException("You must connect to BoxAPI first");
    }

    if (boxPath.isEmpty()) {
      return currentFolder;
    }

    // Leading slashes are stripped and repeated slashes count as one. split drops trailing empty
    // strings, so "a/b/" gives [a, b], and a path made only of slashes gives a single empty string.
    List<String> pathSeparated = Arrays.asList(boxPath.replaceAll("^/+", "").split("/+"));

    // No folder name left to search for, so the current folder is the result.
    if (pathSeparated.size() == 0 || pathSeparated.get(0).isEmpty()) {
      return currentFolder;
    }

    String folderToSearch = pathSeparated.get(0);

    // Matching is exact and case-sensitive, and only folders count. A file with the wanted name is
    // ignored. The first matching folder in listing order wins.
    for (BoxItem.Info itemInfo : currentFolder) {

      String name = itemInfo.getName();

      // If the current path element was found in the current folder
      if (itemInfo.getType().equals("folder") && name.equals(folderToSearch)) {
        // Remove the part of the path that was found.
        pathSeparated = pathSeparated.subList(1, pathSeparated.size()); // inclusive, exclusive
        // Re-join it so we can use the same format.
        String newPath = String.join("/", pathSeparated);
        // For "a/b/c", this finds "a" and recurses into it with "b/c". An empty remainder ends the
        // recursion at that folder.
        return findBoxFolderR(new BoxFolder(api, itemInfo.getID()), newPath);
      }
    }

    // The path carried here is only what is left unmatched. findBoxFolder replaces it with the
    // full path.
    throw new InvalidBoxPathException(boxPath);
  }

  /**
   * Starts crawling the specified folder. Will search recursively
   * for all subfolders and any files found will notify via callback
   * the caller of this method.
   */
  public void crawl(BoxFolder folder, OnFileFound onFileFound, OnFolderParsed onFolderParsed)
          throws CrawlerException, BoxAPIException {

    if (api == null) {
      throw new RuntimeException("You must connect to BoxAPI first");
    }

    // This list is rebuilt on every recursive call, once per folder.
    List<String> lowercaseAllowedFiletypes = new ArrayList<>();

    for (String s : config.getAllowedFiles()) {
      lowercaseAllowedFiletypes.add(s.toLowerCase());
    }

    // IDs of all the files that are encountered in the current folder.
    List<String> childrenIds = new ArrayList<>();

    logger.debug(String.format("Current box folder: %s", folder.getInfo().getName()));

    for (BoxItem.Info itemInfo : folder) {
      if (itemInfo instanceof BoxFile.Info) {
        logger.debug(String.format("Found file: %s - %s", itemInfo.getID(), itemInfo.getName()));
        childrenIds.add(itemInfo.getID());

        // The ID was already added to childrenIds above, so a skipped file is still reported to
        // onFolderParsed.
        if (dbMgr.doesFileExist(itemInfo.getID())) {
          logger.warn(String.format("File %s-%s skipped because it existed in DB", itemInfo.getID(), itemInfo.getName()));
          continue;
        }

        BoxFile boxFile = new BoxFile(api, itemInfo.getID());


        if (allowFile(boxFile, lowercaseAllowedFiletypes)) {
          onFileFound.call(boxFile, folder.getID());
        } else {
          logger.warn(String.format("File %s-%s not in the allowed filetypes list.", itemInfo.getID(), itemInfo.getName()));
        }

      } else if (itemInfo instanceof BoxFolder.Info) {
        // Depth-first. A subfolder's onFolderParsed fires before its parent's, and an exception
        // from any level aborts the whole crawl.
        crawl(new BoxFolder(api, itemInfo.getID()), onFileFound, onFolderParsed);
      }
    }

    // Called even when the folder holds no files, with an empty list.
    onFolderParsed.call(folder, childrenIds);
  }

  /**
   * If there are no allowed file types selected, all files are allowed. Otherwise, the file must
   * have an extension included in allowedFiletypes parameter.
   */
  private boolean allowFile(BoxFile file, List<String> allowedFiletypes) {

    if (allowedFiletypes == null || allowedFiletypes.isEmpty()) {
      return true;
    }

    // Comparison ignores case on both sides. Entries in the allowed list must have the same form
    // that Util.getFileExtension returns.
    String extension = Util.getFileExtension(file.getInfo().getName()).toLowerCase();

    // Once a filter list is set, files without an extension are always rejected.
    if (extension.isEmpty()) {
      return false;
    }

    return allowedFiletypes.contains(extension);
  }

  /**
   * Notifies the caller that an allowed file, not yet in the database, was found while crawling.
   */
  public interface OnFileFound {
    void call(BoxFile boxFile, String folderId) throws CrawlerException;
  }

  /**
   * Notifies the caller that a folder has been parsed, along with the IDs of the files found in it.
   */
  public interface OnFolderParsed {
    void call(BoxFolder folder, List<String> childrenIds) throws CrawlerException;
  }
}
