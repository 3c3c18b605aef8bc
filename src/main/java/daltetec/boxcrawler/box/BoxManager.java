/*
 * Coordinates a Box crawl run. The constructor prepares the local database, opens a Box API
 * connection from a JSON config file, and builds the crawler and the download manager on that
 * connection. crawl walks the configured Box root folder and stores the files (with their
 * metadata) and the folders the crawler reports in the database. downloadFiles reads the file rows
 * back and downloads those not yet downloaded, and optionally those not yet processed, recording
 * each outcome in the database. The database manager is the state both phases share, so
 * downloadFiles works from whatever rows crawl left there, in this run or an earlier one.
 */
package daltetec.boxcrawler.box;

import com.box.sdk.BoxAPIConnection;
import com.box.sdk.BoxAPIException;
import com.box.sdk.BoxConfig;
import com.box.sdk.BoxDeveloperEditionAPIConnection;
import com.box.sdk.BoxFile;
import com.box.sdk.BoxFolder;
import com.box.sdk.DeveloperEditionEntityType;
import com.box.sdk.IAccessTokenCache;
import com.box.sdk.InMemoryLRUAccessTokenCache;
import com.box.sdk.Metadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import daltetec.boxcrawler.DatabaseManager;
import daltetec.boxcrawler.config.Config;
import daltetec.boxcrawler.model.IT_BoxFile;

public class BoxManager {
	
	private static final Logger logger = LogManager.getLogger(BoxManager.class.getName());
	
//	API objects 
	private BoxAPIConnection api;
	/**
	 * Both are final and are built in the constructor only after connect has set api, since each
	 * is handed that connection.
	 */
	private final BoxCrawler crawler;
	private final BoxDownloadManager dlMgr;
	
//	local database manager
	private DatabaseManager dbMgr;
	
	private Config config;
	
//	Specify max number of entries in the ACCESS_TOKEN_CACHE
	private static final int MAX_CACHE_ENTRIES = 100;
	
	public static enum DB_INIT_MODE {
		DEFAULT, 
		CLEAR, 
		/**
		 * DELETE drops the tables, and the createTables call that follows in initDb rebuilds them
		 * empty.
		 */
		DELETE
	}
	
	/**
	 * Steps run in a fixed order: database first, then the Box connection, then the crawler and
	 * download manager, which both need api. A database failure surfaces as an unchecked
	 * RuntimeException, while connection and download-directory failures become CrawlerException.
	 */
	public BoxManager(DB_INIT_MODE dbInitMode, boolean deletePreviousDownloads, Config config) throws CrawlerException {
		
		this.config = config;
		
		logger.info(String.format("Initializing boxcrawler %s", Config.crawlerVersion));
		
		if (!initDb(dbInitMode)) {
			throw new RuntimeException("Could not initialize local database.");
		}
		
		try {
			connect(config.getBoxConfigUrl());
		} catch (BoxAPIException e) {
			logger.error(String.format("Box API Error when trying connect to Box. API Response: %s, Response Code: %d", e.getResponse(), e.getResponseCode()), e);
			throw new CrawlerException(null, "Could not connect to Box API");
		} catch (IOException e) {
			logger.error("Could not connect to Box API. Probably the boxconfig.json is missing.", e);
			throw new CrawlerException(null, "Could not connect to Box API", e);
		}
	
		crawler = new BoxCrawler(api, dbMgr, config);
	
		try {
			dlMgr = new BoxDownloadManager(api, config.getDownloadDir(), true, config);
		} catch (IOException e) {
			logger.error("IOException when initializing DownloadManager. It could mean that the download directory cannot be created.", e);
			throw new CrawlerException(null, "Could not initialize BoxDownloadManager. An IOException occurred.", e);
		}
		
		// With deletePreviousDownloads set, the download directory is cleared through the newly
		// built manager, and a failure aborts construction.
		if (deletePreviousDownloads) {
			try {
				dlMgr.deleteOutputDirectory();
			} catch (IOException e) {
				logger.error("Could not delete download directory.", e);
				throw new CrawlerException(null, "Could not delete download directory", e);
			}
		}
	}
	
//	Set up Box API connection.
	private void connect(String configPath) throws IOException,BoxAPIException {
		
		// The token cache holds at most MAX_CACHE_ENTRIES (100) entries and is passed to the
		// connection.
		IAccessTokenCache accessTokenCache = new InMemoryLRUAccessTokenCache(MAX_CACHE_ENTRIES);
		
		// try-with-resources closes the reader. api is assigned only if the JSON parses, and it
		// authenticates as the user id taken from the config.
		try (Reader reader = new FileReader(configPath)) {
			BoxConfig boxConfig = BoxConfig.readFrom(reader);
			api = new BoxDeveloperEditionAPIConnection(config.getBoxUserId(), DeveloperEditionEntityType.USER, boxConfig, accessTokenCache);
		}
	}
	
//	Start the crawling of Box content.
	public void crawl() throws CrawlerException{
		
		logger.debug("Trying to find box root folder...");
		
		BoxFolder crawlerFolder = null;
		
		try {
			// A root path that cannot be resolved stops the run before anything is written to the
			// database.
			crawlerFolder = crawler.findBoxFolder(config.getBoxRootDir());
		} catch (InvalidBoxPathException e) {
			logger.error(e.getMessage());
			throw new CrawlerException(null, String.format("Cannot find BoxDir %s", config.getBoxRootDir()),e);
		}
		
		logger.debug("Starting crawling...");
		
		// The first callback gets each file with its parent id and fetches all of the file's
		// metadata before the row is written; the second gets each folder with its children.
		crawler.crawl(crawlerFolder, (boxFile, parentId) -> {
			Iterable<Metadata> metadata = boxFile.getAllMetadata();
			dbMgr.createDbFile(boxFile, parentId, metadata);
		}, (folder, children) -> {
			dbMgr.createDbFolder(folder, children);
		});
		
		try {
			// The database is shut down once crawling ends; a failure here is logged but not
			// rethrown.
			dbMgr.shutdown();
		} catch (IOException e) {
			logger.error("Failed to shutdown", e);
		}
	}
	
//	Start the downloading of Box files.
	public void downloadFiles() throws CrawlerException {
		logger.debug("Starting downloading...");
		List<IT_BoxFile> files = this.dbMgr.getAllFiles();
		
		logger.info(String.format("Starting download of %d files.", files.size()));
		
		// The counters are AtomicInteger because the download callback lambda can capture only
		// effectively final locals. Example: with 10 rows of which 3 are skipped, the first new
		// download logs "Downloaded 1/10", since the total also counts skipped rows.
		AtomicInteger filesDownloaded = new AtomicInteger(0);
		AtomicInteger filesSkipped = new AtomicInteger(0);
		
		for (IT_BoxFile f : files) {
			
			// The downloaded flag is checked first, so it skips a file whatever skipProcessedFiles
			// says.
			if (f.downloaded) {
				logger.info(String.format("Skipping file %s-%s because it is already downloaded", f.id, f.name));
				filesSkipped.addAndGet(1);
				continue;
			} else if (config.isSkipProcessedFiles() && f.alredyProcessed) {
//				If config option skipProcessedFiles is 'true' this code will be executed
				
				logger.info(String.format("Skipping file %s-%s because it is already processed", f.id, f.name));
				filesSkipped.addAndGet(1);
				continue;
			}
			
			try {
				// The callback marks the row downloaded along with its directory, so a later run
				// skips it, and then logs progress. A false result counts the file as skipped.
				boolean result = dlMgr.downloadFile(f, (downloadedFile, dirName) -> {
					dbMgr.markFileDownloaded(downloadedFile.getID(), dirName);
					int downloaded = filesDownloaded.addAndGet(1);
					logger.info(String.format("Downloaded %d/%d", downloaded, files.size()));
				});
				
				if (!result) {
					filesSkipped.addAndGet(1);
				}
				
			} catch(BoxAPIException e) {
				// A 404 marks the row and moves on. Any other Box API error aborts the whole loop
				// with a CrawlerException that carries the file id.
				if (e.getResponseCode() == 404) {
					
					logger.warn(String.format("File %s produced BoxAPI error 404. Marking the file in local database with produced404 = true.", f.id), e);
					dbMgr.markFileProduced404(f.id);
					filesSkipped.addAndGet(1);
					
				} else {
					throw new CrawlerException(f.id, "BoxAPI exception when trying to download file.", e);
				}
			} catch (IOException e) {
				// An IOException is logged and the loop continues without adding to either
				// counter.
				logger.error(String.format("Failed to download file %s-%s", f.id, f.name), e);
			}
		}
		
		logger.info(String.format("Skipped %d/%d", filesSkipped.get(), files.size()));
	}
	
	/**
	 * Returns false when the DatabaseManager cannot be built or clearing or deleting fails. CLEAR
	 * creates missing tables first; createTables runs in every mode, after any clear or delete.
	 * DEFAULT keeps existing rows.
	 */
	private boolean initDb(DB_INIT_MODE dbInitMode) {
		try {
			dbMgr = new DatabaseManager(config.getDbUrl(), config);
		} catch (CrawlerException | SQLException | IOException e) {
			logger.error("Could not initialize database.", e);
			return false;
		}
		
		try {
			if (dbInitMode == DB_INIT_MODE.CLEAR) {
				dbMgr.createTables();
				dbMgr.clearData();
			} else if (dbInitMode == DB_INIT_MODE.DELETE) {
				dbMgr.deleteTables();
			}
		} catch (SQLException e) {
			logger.warn("Failed to clear/delete table data. Exiting.");
			return false;
		}
		
		dbMgr.createTables();
		
		return true;
	}
	
	/**
	 * Joins the names of the ancestor folders and, when skipAllFiles is true, drops a leading "/All Files". The file's own
	 * name is not included. Example: All Files, Scans, In gives "/Scans/In".
	 */
	public static String getFileFullPath(BoxFile file, boolean skipAllFiles) {
		
		BoxFile.Info fileInfo = file.getInfo();
		String path = "";
		// Path entries run from the top folder down; an empty collection yields an empty string.
		for (BoxFolder.Info folder : fileInfo.getPathCollection()) {
			path += "/"+folder.getName();
		}
		
		String allFilesStr = "/All Files";
		if (skipAllFiles && path.startsWith(allFilesStr)) {
			// This is a plain prefix test: "/All Files/Scans" becomes "/Scans", and "/All Files"
			// alone becomes "".
			path = path.substring(allFilesStr.length(), path.length());
		}
		return path;
	}
	
	/**
	 * Resolves boxPath with the crawler and uploads the file's content under nameForBox. Returns
	 * false when the folder cannot be found, the local file is missing, or closing the stream
	 * fails. In the last case the result is false even after a successful upload, because the
	 * return in finally replaces the normal result.
	 */
	public boolean uploadFile(File file, String nameForBox, String boxPath) {
		BoxFolder crawlerFolder = null;
		FileInputStream stream = null;
		
		try {
			crawlerFolder = crawler.findBoxFolder(boxPath);
		} catch (InvalidBoxPathException e) {
			logger.error("Failed to find box folder "+boxPath, e);
			return false;
		}
		
		try {
			stream = new FileInputStream(file);
			crawlerFolder.uploadFile(stream, nameForBox);
		} catch (FileNotFoundException e) {
			logger.error("Could not find file: "+file.getAbsolutePath(), e);
			return false;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					logger.error("Could not close input stream.", e);
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Delegates to the database manager for the rows flagged through markFileProduced404.
	 */
	public void clearDbFilesWith404() {
		this.dbMgr.clearFilesWith404Error();
	}
	
}
