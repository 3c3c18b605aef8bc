/*
 * Defines the CSV export destination: its parameter keys, their default values, and two enums
 * whose display text can be translated. createCsvReleaseDestination puts these defaults into one
 * parameter list, and the three createCsvParam helpers build single parameters so other code can
 * reuse them. Each enum reads a static translator field shared by every constant, so text shows as
 * translated only after that field is set. Validation on the server is handed to
 * DiskReleaseCommon.
 */
package daltetec.model.release;

import java.util.Arrays;

import scanclient.util.StringUtils;
import scanclient.util.translate.Translator;

public class CsvReleaseCommon
{
	public static final String
		PARAM_OUTPUT_DIR = "OutputDirectory",
		PARAM_OUTPUT_FILENAME = "OutputFilename",
		PARAM_EXISTING_FILE_ACTION = "ExistingFileAction",
		PARAM_DELIMITER = "Delimiter",
		PARAM_TEXT_QUALIFIER = "TextQualifier",
		PARAM_OUTPUT_LEVEL = "OutputLevel",
		PARAM_OUTPUT_FIELDS = "OutputFields",
		PARAM_RUN_FOR_DOCS = "RunForDocuments",
		PARAM_ADD_TITLE_LINE = "AddTitleLine",
		PARAM_MULTI_VALUE_ENCLOSE_IN = "MultiValueEncloseIn",
		DEFAULT_OUTPUT_FILENAME = "${ID}.csv";

	/**
	 * This default is stored by its constant name, so the stored value can be read back with
	 * ExistingFileAction.valueOf.
	 */
	public static final ExistingFileAction DEFAULT_EXISTING_FILE_ACTION = ExistingFileAction.OVERWRITE;
	public static final String DEFAULT_DELIMITER = ";";
	public static final String DEFAULT_TEXT_QUALIFIER = "";
	/**
	 * The text matches ReleaseLevel.DOCUMENT by name, so valueOf can read it back.
	 */
	public static final String DEFAULT_OUTPUT_LEVEL = "DOCUMENT";
	public static final String DEFAULT_OUTPUT_FIELDS = "";
	public static final boolean DEFAULT_RUN_FOR_DOCS = false;
	public static final boolean DEFAULT_ADD_TITLE_LINE = false;
	public static final String DEFAULT_MULTI_VALUE_ENCLOSE_IN = "[]";

	public static enum ReleaseLevel
	{
		BATCH, FOLDER, DOCUMENT, PAGE;

		/**
		 * One field serves every constant and every caller; while it is null, toString returns the
		 * plain constant name.
		 */
		public static Translator translator = null;

		@Override
		public String toString()
		{
			// A translation is used only if the lookup returns a value other than
			// Translator.NOT_FOUND. A null result, a missing entry or a NullPointerException
			// thrown during the lookup all fall back to the constant name, for example "BATCH".
			if( translator != null )
			{
				try
				{
					String res = null;
					switch( this )
					{
						case BATCH: res = StringUtils.capitalizeFirstLetter( translator.getTransMsg( "__rc_batchSingular", "Global.Messages" ) ); break;
						case FOLDER: res = StringUtils.capitalizeFirstLetter( translator.getTransMsg( "__rc_folderSingular", "Global.Messages" ) ); break;
						case DOCUMENT: res = StringUtils.capitalizeFirstLetter( translator.getTransMsg( "__rc_documentSingular", "Global.Messages" ) ); break;
						case PAGE: res = StringUtils.capitalizeFirstLetter( translator.getTransMsg( "__rc_pageSingular", "Global.Messages" ) ); break;
					}

					if( res != null && !res.equals( Translator.NOT_FOUND ) )
						return res;
				}
				catch( NullPointerException e )
				{
				}
			}
			return super.toString();
		}
	};

	public static enum ExistingFileAction
	{
		FAIL,
		OVERWRITE,
		APPEND;

		public static Translator translator = null;

		@Override
		public String toString()
		{
			if( translator == null )
				return super.toString();

			// Unlike ReleaseLevel, no fallback is applied here; whatever the translator returns is
			// shown.
			return translator.enumToString( this );
		}
	};


	public static ReleaseDestination createCsvReleaseDestination()
	{
		ReleaseDestination rd = new ReleaseDestination( "CSV Export", "scanserver.released.dests.CsvRelease" );
		rd.setDescription( "Exporting to CSV files" );
		rd.setConfigurationHelperClass( "scanclient.gui.release.ReleaseToCsvSetupPanel" );
		// Points to DiskReleaseCommon, whose validate method checks that the output folder exists
		// and can be written to.
		rd.setServerValidationClass( "daltetec.model.release.DiskReleaseCommon" );
		rd.setParameters
		(
			Arrays.asList
			(
				new ReleaseParam( PARAM_OUTPUT_DIR,          "Output folder",         "",                               true,     false ),
				new ReleaseParam( PARAM_OUTPUT_FILENAME,     "Filename",              DEFAULT_OUTPUT_FILENAME,          true,     false ),
				new ReleaseParam( PARAM_EXISTING_FILE_ACTION,"Existing file action",  DEFAULT_EXISTING_FILE_ACTION.name(),  true, false ),
				new ReleaseParam( PARAM_OUTPUT_LEVEL,        "Output level",          DEFAULT_OUTPUT_LEVEL,             true,     false ),
				new ReleaseParam( PARAM_DELIMITER,           "Delimiter",             DEFAULT_DELIMITER,                true,     false ),
				new ReleaseParam( PARAM_TEXT_QUALIFIER,      "Text qualifier",        DEFAULT_TEXT_QUALIFIER,           true,     false ),
				new ReleaseParam( PARAM_OUTPUT_FIELDS,       "Output fields",         DEFAULT_OUTPUT_FIELDS,            true,     false ),
				createCsvParamRunForDocs(),
				createCsvParamAddTitleLine( DEFAULT_ADD_TITLE_LINE ),
				createCsvParamMultiValueEnclosure()
			)
		);
		return rd;
	}

	public static ReleaseParam createCsvParamRunForDocs()
	{
		// Boolean.toString gives the text "true" or "false", so the value can be read back with
		// Boolean.parseBoolean.
		return new ReleaseParam( PARAM_RUN_FOR_DOCS,  "Run for each document", Boolean.toString( DEFAULT_RUN_FOR_DOCS ), true, false );
	}

	/**
	 * The caller sets the initial value, whereas the other two helpers always use the class
	 * default.
	 */
	public static ReleaseParam createCsvParamAddTitleLine( boolean value )
	{
		return new ReleaseParam( PARAM_ADD_TITLE_LINE, "Add title line", Boolean.toString( value ), true, false );
	}

	public static ReleaseParam createCsvParamMultiValueEnclosure()
	{
		return new ReleaseParam( PARAM_MULTI_VALUE_ENCLOSE_IN, "Enclosure for multi-value index fields", DEFAULT_MULTI_VALUE_ENCLOSE_IN, true, false );
	}
}
