package daltetec.model.release;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import scanclient.model.AbstractVersionedEntity;
import scanclient.model.IDeletable;

/**
 * A named use of a release destination by an index class or export step, holding the values of the
 * configuration-level parameters. The destination stays shared (not copied by clone/backup); the
 * parameters are copied so that edits of a copy do not reach the original.
 */
public class ReleaseConfiguration extends AbstractVersionedEntity implements IDeletable
{
	private static final long serialVersionUID = 1L;

	private String name = "";
	private ReleaseDestination destination;
	private List<ReleaseParam> parameters = new ArrayList<ReleaseParam>();
	private boolean active = true;
	private boolean deleted;

	public ReleaseConfiguration()
	{
	}

	public ReleaseConfiguration( String name, ReleaseDestination destination )
	{
		this.name = name;
		this.destination = destination;
	}

	public String getName(){ return name; }
	public void setName( String name ){ this.name = name; }

	public ReleaseDestination getDestination(){ return destination; }
	public void setDestination( ReleaseDestination destination ){ this.destination = destination; }

	public List<ReleaseParam> getParameters(){ return parameters; }
	/**
	 * Keeps a copy in an ArrayList (the list persisted with the entity), so a fixed-size list such
	 * as Arrays.asList can be passed.
	 */
	public void setParameters( List<ReleaseParam> parameters ){ this.parameters = parameters != null ? new ArrayList<ReleaseParam>( parameters ) : null; }

	public boolean isActive(){ return active; }
	public void setActive( boolean active ){ this.active = active; }

	@Override
	public boolean isDeleted(){ return deleted; }
	@Override
	public void setDeleted( boolean deleted ){ this.deleted = deleted; }

	@Override
	public ReleaseConfiguration clone()
	{
		ReleaseConfiguration clone = (ReleaseConfiguration)super.clone();
		clone.parameters = ReleaseDestination.copyParams( parameters );
		return clone;
	}

	@Override
	public ReleaseConfiguration backup()
	{
		ReleaseConfiguration backup = (ReleaseConfiguration)super.backup();
		backup.parameters = ReleaseDestination.copyParams( parameters );
		return backup;
	}

	/**
	 * Compares name, flags, destination (by identity of the entity) and the parameters pairwise in
	 * order. Returns false for null.
	 */
	public boolean equalsWithReleaseConfiguration( ReleaseConfiguration other )
	{
		if( other == null )
			return false;
		if( !Objects.equals( name, other.name ) || active != other.active || deleted != other.deleted
			|| !Objects.equals( destination, other.destination ) )
			return false;
		if( parameters == other.parameters )
			return true;
		if( parameters == null || other.parameters == null || parameters.size() != other.parameters.size() )
			return false;
		for( int i = 0; i < parameters.size(); i++ )
		{
			if( !parameters.get( i ).equalsWithReleaseParam( other.parameters.get( i ) ) )
				return false;
		}
		return true;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
