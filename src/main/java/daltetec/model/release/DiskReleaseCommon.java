/*
 * Holds the parameter keys and defaults for exporting to disk, and also acts as the server check
 * for an output folder. validate takes a ValidateData, fills in the result for the check named by
 * its typ field and returns the same object.
 */
package daltetec.model.release;

import java.io.File;

public class DiskReleaseCommon implements IServerValidator
{
	public enum DataOutputFormat {XML};

	public static final String
		PARAM_TEMPLATE = "Template",
		PARAM_OUTPUT_DIR = "OutputDirectory",
		PARAM_OUTPUT_FILENAME = "OutputFilename",
		PARAM_MAX_THREADS = "MaxConcurrentThreads",
		PARAM_OVERWRITE = "OvewriteExistingFile",
		PARAM_RUN_FOR_DOCS = "RunForDocuments";

	public static final String
		OUTPARAM_GEN_FILES = "DiskReleaseOutFiles";

	public static final String
		DEF_TEMPLATE = "XmlReleaseTemplate.vm";

	public static final int
		DEF_MAX_THREADS = 1;

	public static final boolean
		DEF_PARAM_OVERWRITE = true,
		DEF_PARAM_RUN_FOR_DOCS = false;

	public static final String
		DEF_OUTPUT_FILENAME = "${ID}.xml";

	public Object validate( Object input )
	{
		ValidateData data = (ValidateData)input;

		// typ starts as -1, so a caller must set it to CHECK_OUTPUT_DIR; for any other value the
		// data is returned unchanged.
		switch( data.typ )
		{
			case ValidateData.CHECK_OUTPUT_DIR:
				data.outputFolderExist = dirExistsAndIsWritable( data.outputFolder ); break;
		}

		return data;
	}

	public boolean dirExistsAndIsWritable( String path )
	{
		File f = new File( path );
		// All three must hold; a path that names an existing file, not a folder, gives false.
		return
			f.exists() &&
			f.isDirectory() &&
			f.canWrite();
	}

	public static class ValidateData
	{
		public int typ = -1;

		public static final int
			CHECK_OUTPUT_DIR = 0;

		public String outputFolder;
		public boolean outputFolderExist;
	}
}
