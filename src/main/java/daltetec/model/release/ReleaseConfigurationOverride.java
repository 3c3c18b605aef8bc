package daltetec.model.release;

import java.util.Objects;

import scanclient.model.AbstractUuidEntity;
import scanclient.model.index.IndexClass;

/**
 * Export-step override of one release configuration for an index class: active TRUE adds the
 * configuration for that class, FALSE removes it, null leaves the class's own setting.
 */
public class ReleaseConfigurationOverride extends AbstractUuidEntity
{
	private static final long serialVersionUID = 1L;

	private IndexClass indexClass;
	private ReleaseConfiguration releaseConfiguration;
	private Boolean active;

	public ReleaseConfigurationOverride( IndexClass indexClass, ReleaseConfiguration releaseConfiguration, Boolean active )
	{
		this.indexClass = indexClass;
		this.releaseConfiguration = releaseConfiguration;
		this.active = active;
	}

	public IndexClass getIndexClass(){ return indexClass; }

	public ReleaseConfiguration getReleaseConfiguration(){ return releaseConfiguration; }

	public Boolean getActive(){ return active; }
	public void setActive( Boolean active ){ this.active = active; }

	/**
	 * Copy (new identity) bound to the given index class; the release configuration stays shared.
	 */
	public ReleaseConfigurationOverride duplicateInIndexClass( IndexClass ic )
	{
		ReleaseConfigurationOverride dup = (ReleaseConfigurationOverride)super.clone();
		dup.indexClass = ic;
		return dup;
	}

	@Override
	public ReleaseConfigurationOverride backup()
	{
		return (ReleaseConfigurationOverride)super.backup();
	}

	/**
	 * Same release configuration (entity equality) and same active flag.
	 */
	public boolean equalsWithReleaseConfigurationOverride( ReleaseConfigurationOverride other )
	{
		if( other == null )
			return false;
		return Objects.equals( releaseConfiguration, other.releaseConfiguration ) && Objects.equals( active, other.active );
	}
}
