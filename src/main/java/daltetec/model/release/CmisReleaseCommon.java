/*
 * Holds the parameter keys and default definition for the CMIS export destination, plus helpers
 * that pack a name and an id into one text value and split it back. The encode and decode pairs
 * share one delimiter and must be used together, so a stored value can be read back into its name
 * and id. newReleaseDestination builds a fresh destination on each call, and its parameters are
 * keyed by the PARAM_ constants above.
 */
package daltetec.model.release;

import java.util.Arrays;

public class CmisReleaseCommon
{
	public static final String PARAM_THREADS = "CmisThreads";
	public static final String PARAM_CMIS_URL = "CmisServiceUrl";
	public static final String PARAM_CMIS_USER = "CmisUser";
	public static final String PARAM_CMIS_PASSWORD = "CmisPassword";
	public static final String PARAM_CMIS_REPOSITORY = "CmisRepository";
	public static final String PARAM_CMIS_DEST_FOLDER = "CmisDestFolder";
	public static final String PARAM_DOC_CLASS_MAPPING = "DocClassMapping";
	public static final String PARAM_EXPORT_FOLDERS = "ExportFolders";
	public static final String PARAM_FOLDER_CLASS_MAPPING = "FldClassMapping";
	public static final String PARAM_SUB_FOLDER_MAPPING = "SubFolderMapping";
	public static final String PARAM_DELETE_DOC_FILES = "DeleteDocumentFiles";

	//the values are encoded in the field: param1 <delim> param2
	private static final String DELIM = "<delim>";
	/**
	 * A null name is stored as empty text, so decoding gives an empty first element instead of the
	 * text "null"; for example ("Main", "42") becomes "Main<delim>42".
	 */
	public static String encodeRepositoryInfo( String repoName, String repoId )
	{
		if( repoName == null )
			repoName = "";
		return repoName + DELIM + repoId;
	}
	/**
	 * The limit of 2 splits only at the first delimiter, so any later delimiter stays inside the
	 * id part; for example "Main<delim>42" gives ["Main", "42"], and text with no delimiter gives
	 * a one-element array.
	 */
	public static String[] decodeRepositoryInfo( String repoInfo )
	{
		return repoInfo.split( DELIM, 2 );
	}
	/**
	 * Works the same way as the repository pair, so a folder value is read back with
	 * decodeFolderInfo.
	 */
	public static String encodeFolderInfo( String folderName, String folderId )
	{
		if( folderName == null )
			folderName = "";
		return folderName + DELIM + folderId;
	}
	public static String[] decodeFolderInfo( String folderInfo )
	{
		return folderInfo.split( DELIM, 2 );
	}

	/**
	 * Builds the CMIS destination definition; it is marked active and available and cannot be
	 * deleted.
	 */
	public static ReleaseDestination newReleaseDestination()
	{
		ReleaseDestination rd = new ReleaseDestination( "CMIS Export", "scanserver.released.dests.CmisRelease" );
		rd.setActive( true );
		rd.setAvailable( true );
		rd.setCanDelete( false );
		rd.setConfigurationHelperClass( "scanclient.gui.release.ReleaseCmisSetupPanel" );
		rd.setDeleted( false );
		rd.setDescription( "Export to a CMIS-compatible system" );
		// Each parameter starts with an empty default value, and the same PARAM_ keys name these
		// values when they are read back.
		rd.setParameters(
			Arrays.asList(
				new ReleaseParam( PARAM_THREADS,             "Threads",                "", true, true, false, false ),
				new ReleaseParam( PARAM_CMIS_URL,            "CMIS WSDL URL",          "", true, true, false, false ),
				new ReleaseParam( PARAM_CMIS_USER,           "CMIS user",              "", false, true, false, false ),
				new ReleaseParam( PARAM_CMIS_PASSWORD,       "User password",          "", false, true, true, false ),
				new ReleaseParam( PARAM_CMIS_REPOSITORY,     "CMIS repository",        "", true, false, false, true ),
				new ReleaseParam( PARAM_CMIS_DEST_FOLDER,    "Destination folder",     "", true, false, false, true ),
				new ReleaseParam( PARAM_SUB_FOLDER_MAPPING,  "Export to sub-folder",   "", true, false, false, true ),
				new ReleaseParam( PARAM_EXPORT_FOLDERS,      "Export folders",         "", true, false, false, true ),
				new ReleaseParam( PARAM_FOLDER_CLASS_MAPPING,"Folder mapping",         "", true, false, false, true ),
				new ReleaseParam( PARAM_DOC_CLASS_MAPPING,   "Document mapping",       "", true, false, false, true ),
				new ReleaseParam( PARAM_DELETE_DOC_FILES,    "Delete document files",   "", true, false, false, true )
			)
			);

		return rd;
	}
}
