/*
 * Links a release configuration to one export step, with a flag saying whether it runs before the
 * index class. Both clone and backup copy this wrapper and then replace the inner configuration
 * with that configuration's own clone or backup, so the copy does not share it with the original.
 * Both methods need a non-null configuration.
 */
package daltetec.model.release;

import java.io.Serializable;

public class ExportStepReleaseConfiguration implements Cloneable, Serializable
{
	private ReleaseConfiguration releaseConfig = null;
	private boolean runBeforeIndexClass = false;

	public ReleaseConfiguration getReleaseConfiguration(){ return releaseConfig; }
	public void setReleaseConfiguration( ReleaseConfiguration releaseConfig ){ this.releaseConfig = releaseConfig; }

	public boolean isRunBeforeIndexClass(){ return runBeforeIndexClass; }
	public void setRunBeforeIndexClass( boolean runBeforeIndexClass ){ this.runBeforeIndexClass = runBeforeIndexClass; }

	@Override
	public ExportStepReleaseConfiguration clone()
	{
		try
		{
			ExportStepReleaseConfiguration cfg = (ExportStepReleaseConfiguration)super.clone();
			// super.clone copies the reference only, so the inner configuration is replaced here
			// to keep edits to the copy apart from the original.
			cfg.releaseConfig = releaseConfig.clone();
			return cfg;
		}
		catch( CloneNotSupportedException e )
		{
			throw new RuntimeException( e );
		}
	}

	public ExportStepReleaseConfiguration backup()
	{
		try
		{
			ExportStepReleaseConfiguration cfg = (ExportStepReleaseConfiguration)super.clone();
			// Same pattern as clone, but it uses the configuration's backup copy.
			cfg.releaseConfig = releaseConfig.backup();
			return cfg;
		}
		catch( CloneNotSupportedException e )
		{
			throw new RuntimeException( e );
		}
	}

	public boolean equalsWithExportStepReleaseConfiguration( ExportStepReleaseConfiguration element )
	{
		if( element == null )
			return false;

		// Two references to the same object, both null included, skip the deeper check. Otherwise
		// a null value on this side counts as unequal, and a non-null one is compared with
		// equalsWithReleaseConfiguration.
		if( this.releaseConfig != element.releaseConfig )
		{
			if( this.releaseConfig == null || !this.releaseConfig.equalsWithReleaseConfiguration( element.releaseConfig ) )
				return false;
		}

		if( this.runBeforeIndexClass != element.runBeforeIndexClass )
			return false;

		return true;
	}
}
