/*
 * Describes what a release setup panel can ask about its context: the index fields, the class
 * level, the default variables, the output variables of earlier releases and whether folder level
 * is used. IndexClassType orders the levels from batch down to page.
 */
package daltetec.model.release;

public interface IInfoProvider
{
	public static enum IndexClassType
	{
		BATCH, FOLDER, DOCUMENT, PAGE;

		/**
		 * Gives the depth below batch, for example DOCUMENT gives 2. The switch covers every
		 * constant, so the final return is reached only if a constant is added without a case.
		 */
		public int getDistanceFromBatchClassType()
		{
			switch( this )
			{
				case BATCH: return 0;
				case FOLDER: return 1;
				case DOCUMENT: return 2;
				case PAGE: return 3;
			}
			return 0;
		}
	};

	public static interface IField
	{
		public String getName();
		public String getDisplayName();
		public String getType();
		public int getLength();
		@Deprecated
		public int getScale();
		public String getDateTimePattern();
		public boolean isTableField();
		public boolean isList();
		public boolean isStrict();
	}

	public static interface IOutVar
	{
		public String getReleaseDestinationName();
		public String getReleaseConfigurationName();
		public String getVarName();
	}


	public java.util.List<IField> getIndexFieldsInformation();
	public IndexClassType getClassType();
	public java.util.List<String> getDefaultVars();
	public java.util.List<IOutVar> getPreviousOutVars();

	public boolean usesFolderLevel();
}
