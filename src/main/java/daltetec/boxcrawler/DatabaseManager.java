/*
 * Stores crawled Box files, folders, metadata instances and metadata properties through ORMLite
 * DAOs that share one JDBC connection source, opened in the constructor. On the crawl side,
 * createDbFile stores a file row together with its metadata. createDbFolder then links the child
 * ids that already have file rows to the folder, which sets the parent of files stored before
 * their folder existed. On the download side, getAllFiles reads the rows and markFileDownloaded
 * and markFileProduced404 record outcomes. The tables from createTables must exist before any
 * insert, and shutdown closes the shared connection.
 */
package daltetec.boxcrawler;

import com.box.sdk.BoxFile;
import com.box.sdk.BoxFolder;
import com.box.sdk.Metadata;
import com.eclipsesource.json.JsonValue;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import daltetec.boxcrawler.box.BoxManager;
import daltetec.boxcrawler.box.CrawlerException;
import daltetec.boxcrawler.config.Config;
import daltetec.boxcrawler.model.IT_BoxFile;
import daltetec.boxcrawler.model.IT_BoxFolder;
import daltetec.boxcrawler.model.IT_BoxMetadata;
import daltetec.boxcrawler.model.IT_BoxMetadataProperty;

public class DatabaseManager {

	private static final Logger logger = LogManager.getLogger(DatabaseManager.class.getName());
	/**
	 * Shared by all four DAOs and by the TableUtils calls; closing it in shutdown ends every DAO's
	 * access.
	 */
	private ConnectionSource conn;
	private Config config;
 
	/**
	 * Each DAO is keyed by the String Box id of its row.
	 */
	public Dao<IT_BoxFile, String> boxFileDao;
	private Dao<IT_BoxFolder, String> boxFolderDao;
	public Dao<IT_BoxMetadata, String> boxMetadataDao;
	public Dao<IT_BoxMetadataProperty, String> boxMetadataPropertyDao;
 
	/**
	 * If creating any DAO fails, the already-opened connection is closed before the error is
	 * wrapped in a CrawlerException, so a half-built manager does not keep it open.
	 */
	public DatabaseManager(String connectionUrl, Config config) throws SQLException, IOException, CrawlerException {
		this.config = config;
		try {
			// create our data source
			conn = new JdbcConnectionSource(connectionUrl);
			
			boxFileDao = DaoManager.createDao(conn, IT_BoxFile.class);
			boxFolderDao = DaoManager.createDao(conn, IT_BoxFolder.class);
			boxMetadataDao = DaoManager.createDao(conn, IT_BoxMetadata.class);
			boxMetadataPropertyDao = DaoManager.createDao(conn, IT_BoxMetadataProperty.class);
		} catch (Exception e) {
			if (conn != null)
				conn.close();
			throw new CrawlerException(null, "Cannot initialize DatabaseManager.", e);
		}
	}
	
	public void shutdown() throws IOException {
		// destroy the data source which should close underlying connections
		conn.close();
	}
	
	/**
	 * Each table gets its own try so a failure on one, such as the table already existing, does
	 * not stop the others; these errors are neither logged nor rethrown.
	 */
	public void createTables() {
		try {
			// this is doing a "CREATE TABLE ..." call on each table
			TableUtils.createTable(conn, IT_BoxFile.class);
		} catch (SQLException e) {
			// we can make the assumption that the table either exists or there
			// is some sort of error
		}
		try {
			TableUtils.createTable(conn, IT_BoxFolder.class);
		} catch (SQLException e) {
			// we can make the assumption that the table either exists or there
			// is some sort of error
		}
		try {
			TableUtils.createTable(conn, IT_BoxMetadata.class);
		} catch (SQLException e) {
			// we can make the assumption that the table either exists or there
			// is some sort of error
		}
		try {
			TableUtils.createTable(conn, IT_BoxMetadataProperty.class);
		} catch (SQLException e) {
			// we can make the assumption that the table either exists or there
			// is some sort of error
		}
	}
	
	/**
	 * The true flag makes dropTable ignore errors, so dropping a table that does not exist does
	 * not throw.
	 */
	public void deleteTables() throws SQLException {
		TableUtils.dropTable(boxFileDao, true);
		TableUtils.dropTable(boxFolderDao, true);
		TableUtils.dropTable(boxMetadataDao, true);
		TableUtils.dropTable(boxMetadataPropertyDao, true);
	}
	
	/**
	 * Deletes every row but keeps the table definitions, unlike deleteTables.
	 */
	public void clearData() throws SQLException {
		TableUtils.clearTable(conn, IT_BoxFile.class);
		TableUtils.clearTable(conn, IT_BoxFolder.class);
		TableUtils.clearTable(conn, IT_BoxMetadata.class);
		TableUtils.clearTable(conn, IT_BoxMetadataProperty.class);
	}
	
	/**
	 * Looks up the parent folder row; if none is found, the file is stored without a parent and
	 * createDbFolder sets it later. Metadata rows are inserted, pointing at this file object,
	 * before the file row itself is created at the end.
	 */
	public void createDbFile(BoxFile boxFile, String parentId, Iterable<Metadata> metadata) throws CrawlerException {
		IT_BoxFolder folder = null;
		try {
			folder = boxFolderDao.queryForId(parentId);
		}
		//This should only happen when processing file at root dir
		catch (SQLException e) {
			logger.debug(String.format("File %s-%s does not have a parent. This file should be updated later to add its parent",
					boxFile.getID(), boxFile.getInfo().getName()), e);
		}
		
		IT_BoxFile file = new IT_BoxFile();
		file.id = boxFile.getID();
		file.name = boxFile.getInfo().getName();
		if (folder != null)
			file.parent = folder;
		file.boxPath = BoxManager.getFileFullPath(boxFile, true);
		
		
		for (Metadata m : metadata) {
			IT_BoxMetadata newDbMetadata = createFileMetadata(m, file);
			
			// Only the global "properties" instance is checked. The processed key is matched with
			// a leading slash because property paths are stored as returned by getPropertyPaths.
			// For example, a value of "TRUE" sets alredyProcessed to true, while "yes" sets it to
			// false.
			if (newDbMetadata.scope.equals("global") && newDbMetadata.template.equals("properties")) {
				logger.info(fileLogMsg(file, "Found custom metadata"));
				Optional<IT_BoxMetadataProperty> alredyProcessedProperty =
						newDbMetadata.findPropertyWithKey("/" + config.getProcessedKey());
				if (alredyProcessedProperty.isPresent()) {
					logger.info(fileLogMsg(file,
							String.format("%s is present with value %s", config.getProcessedKey(), alredyProcessedProperty.get().value)));
					file.alredyProcessed = alredyProcessedProperty.get().value.equalsIgnoreCase("true");
				}
			}
		}
		
		try {
			// A file id that is already stored fails this insert and surfaces as a
			// CrawlerException carrying that id.
			boxFileDao.create(file);
		} catch (SQLException e) {
			throw new CrawlerException(file.id, String.format(
					"SqlException when trying to create file with uuid: %s and box id: %s", file.id, Util.strOrNull(file.id)), e);
		}
	}
	
	/**
	 * Makes two passes over the child ids. The first collects the file rows that already exist,
	 * skipping ids without a row. The folder is then created or updated. The second pass sets the
	 * folder as the parent of each of those files.
	 */
	public void createDbFolder(BoxFolder folder, List<String> children) throws CrawlerException {
		logger.info(
				String.format("Folder %s parsed, with %d children", folder.getInfo().getName(), children.size()));
 
		IT_BoxFolder dbFolder = new IT_BoxFolder();
		dbFolder.id = folder.getID();
		dbFolder.name = folder.getInfo().getName();
		dbFolder.files = new ArrayList<IT_BoxFile>();
		
		for (String c : children) {
			try {
				IT_BoxFile dbFile = boxFileDao.queryForId(c);
				if (dbFile != null)
					dbFolder.files.add(dbFile);
			} catch (SQLException e) {
				throw new CrawlerException(null, String.format(
						"SQLException when adding child %s to folder %s with id %s", c, dbFolder.name, dbFolder.id), e);
			}
		}
		
		try {
			// Choosing update over create when the id exists lets a folder that is crawled again
			// be rewritten instead of failing on a duplicate key.
			if (doesFolderExist(folder.getID())) {
				boxFolderDao.update(dbFolder);
			} else {
				boxFolderDao.create(dbFolder);
			}
		} catch (SQLException e) {
			throw new CrawlerException(null, "SQLException when creating/updating DBFolder table in local database.", e);
		}
		
		
		// This runs after the folder row is saved, so each child's parent reference points at a
		// stored row; ids with no file row are skipped as in the first pass.
		for (String c : children) {
			IT_BoxFile dbFile = null;
			try {
				dbFile = boxFileDao.queryForId(c);
				if (dbFile != null) {
					dbFile.parent = dbFolder;
					boxFileDao.update(dbFile);
				}
			} catch (SQLException e) {
				String uuid = dbFile != null ? Util.strOrNull(dbFile.id) : null;
				throw new CrawlerException(uuid, String.format(
						"SQLException when updating box file in local database, to add dir %s as its parent.", dbFolder.name), e);
			}
		}
	}
	
	
	/**
	 * A missing file is turned into an SQLException so callers see one CrawlerException type for
	 * both "not found" and database errors.
	 */
	public Collection<IT_BoxMetadata> getFileMetadata(String fileId) throws CrawlerException {
		try {
			IT_BoxFile file = boxFileDao.queryForId(fileId);
			if (file == null)
				throw new SQLException("No file with id " + fileId);
			return file.metadata;
		} catch (SQLException e) {
			throw new CrawlerException(fileId, "SQLException, cannot find file in local database", e);
		}
	}
	
	/**
	 * Inserts the metadata row, then one row per property path, then updates the metadata row so
	 * its properties list holds the rows just created. If any insert fails, the rows created
	 * before it stay in the database.
	 */
	public IT_BoxMetadata createFileMetadata(Metadata boxMetadata, IT_BoxFile dbFile) throws CrawlerException {
		IT_BoxMetadata metadata = new IT_BoxMetadata();
		metadata.id = boxMetadata.getID();
		metadata.parent = boxMetadata.getParentID();
		metadata.scope = boxMetadata.getScope();
		metadata.template = boxMetadata.getTemplateName();
		metadata.type = boxMetadata.getTypeName();
		metadata.fileOwner = dbFile;
		
		//create metadata before its properties, which reference it
		try {
			boxMetadataDao.create(metadata);
		} catch (SQLException e) {
			throw new CrawlerException(dbFile.id, "SQLException, cannot add metadata to database.", e);
		}
		
		List<IT_BoxMetadataProperty> metadataProperties = new ArrayList<IT_BoxMetadataProperty>();
		for (String propertyPath : boxMetadata.getPropertyPaths()) {
			JsonValue value = boxMetadata.getValue(propertyPath);
			IT_BoxMetadataProperty mdProp = new IT_BoxMetadataProperty();
			mdProp.path = propertyPath;
			mdProp.valueType = IT_BoxMetadataProperty.detectValueType(value);
			// When detectValueType reports "String", the raw text is stored without JSON quotes.
			// Other values keep their JSON text, so the number 5 is stored as "5" and true as
			// "true".
			mdProp.value = mdProp.valueType.equals("String") ? value.asString() : value.toString();
			mdProp.owner = metadata;
			try {
				boxMetadataPropertyDao.create(mdProp);
				metadataProperties.add(mdProp);
			} catch (SQLException e) {
				throw new CrawlerException(dbFile.id, "SQLException, cannot add metadata properties to database.", e);
			}
		}
		metadata.properties = metadataProperties;
		try {
			boxMetadataDao.update(metadata);
		} catch (SQLException e) {
			throw new CrawlerException(dbFile.id, "SQLException, cannot update metadata to database.", e);
		}
		
		return metadata;
	}
	
	/**
	 * A database error is logged and treated the same as "not found".
	 */
	public boolean doesFileExist(String id) {
		try {
			return boxFileDao.queryForId(id) != null;
		} catch (SQLException e) {
			logger.warn("Cannot find file with id " + id, e);
			return false;
		}
	}

	public boolean doesFolderExist(String id) {
		try {
			return boxFolderDao.queryForId(id) != null;
		} catch (SQLException e) {
			logger.warn("Cannot find folder with id " + id, e);
			return false;
		}
	}


	/**
	 * On a query failure this logs a warning and returns an empty list instead of throwing, so
	 * callers cannot tell a failed query from an empty table.
	 */
	public List<IT_BoxFile> getAllFiles() {
		List<IT_BoxFile> files = new ArrayList<IT_BoxFile>();

		try {
			files.addAll(boxFileDao.queryForAll());
		} catch (SQLException e) {
			logger.warn("Something went wrong when querying for all files in local database.", e);
		}

		return files;
	}
	
	/**
	 * The given directory name is stored in the file's downloadUuid column alongside the
	 * downloaded flag.
	 */
	public void markFileDownloaded(String id, String directoryName) throws CrawlerException {
		try {
			IT_BoxFile file = boxFileDao.queryForId(id);
			file.downloaded = true;
			file.downloadUuid = directoryName;
			boxFileDao.update(file);
		} catch (SQLException e) {
			throw new CrawlerException(id, "SQLException, cannot update database to mark file as downloaded.", e);
		}
	}
	
	/**
	 * Sets produced404 so that clearFilesWith404Error can later find and delete this row.
	 */
	public void markFileProduced404(String id) throws CrawlerException {
		try {
			IT_BoxFile file = boxFileDao.queryForId(id);
			file.produced404 = true;
			boxFileDao.update(file);
		} catch (SQLException e) {
			throw new CrawlerException(id, "SQLException, cannot update database to mark file as produced404.", e);
		}
	}
	
	public void printAllFileIds() {
		try {
			List<IT_BoxFile> files = boxFileDao.queryForAll();
			files.forEach(f -> logger.info(String.format("File %s with id %s", f.name, f.id)));
		} catch (SQLException e) {
			logger.warn("Something went wrong when querying for all files in local database.", e);
		}

	}


	/**
	 * For example, file id "123" with "Found custom metadata" gives "Found custom metadata (box
	 * ID: 123)".
	 */
	private static String fileLogMsg(IT_BoxFile file, String msg) {
		return String.format("%s (box ID: %s)", msg, file.id);
	}


	/**
	 * Matches rows whose produced404 column equals "true" and deletes them in one batch; with no
	 * matches, the debug log reports 0 files.
	 */
	public void clearFilesWith404Error() {
		try {
			PreparedQuery query = boxFileDao.queryBuilder()
			        .where()
			        .eq("produced404",  "true")
			        .prepare();
			
			List<IT_BoxFile> files = boxFileDao.query(query);
			logger.debug(String.format("Found %d files that have produced404 = true.", files.size()));
			
			boxFileDao.delete(files);
		} catch (SQLException e) {
			logger.warn("Something went wrong when trying to delete all files with produced404 = true.", e);
		}
		
	}
	
}
