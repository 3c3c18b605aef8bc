package daltetec.model.release;

import java.util.ArrayList;
import java.util.List;

import scanclient.model.AbstractVersionedEntity;
import scanclient.model.IAvailable;
import scanclient.model.IDeletable;

/**
 * A kind of release target (CMIS, CSV, images, Box ...): the server-side handler class that does
 * the release, the client panel that edits its parameters, an optional server validator and the
 * parameter definitions with their destination-level values. Release configurations refer to it.
 */
public class ReleaseDestination extends AbstractVersionedEntity implements IAvailable, IDeletable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String handlerClassName;
	private String description = "";
	private String configurationHelperClass;
	private String serverValidationClass;
	private boolean active;
	private boolean available;
	private boolean canDelete = true;
	private boolean deleted;
	private List<ReleaseParam> parameters = new ArrayList<ReleaseParam>();
	private String[] outVars = new String[0];

	public ReleaseDestination( String name, String handlerClassName )
	{
		this.name = name;
		this.handlerClassName = handlerClassName;
	}

	public String getName(){ return name; }
	public void setName( String name ){ this.name = name; }

	public String getHandlerClassName(){ return handlerClassName; }

	public String getDescription(){ return description; }
	public void setDescription( String description ){ this.description = description; }

	public String getConfigurationHelperClass(){ return configurationHelperClass; }
	public void setConfigurationHelperClass( String configurationHelperClass ){ this.configurationHelperClass = configurationHelperClass; }

	public String getServerValidationClass(){ return serverValidationClass; }
	public void setServerValidationClass( String serverValidationClass ){ this.serverValidationClass = serverValidationClass; }

	public boolean isActive(){ return active; }
	public void setActive( boolean active ){ this.active = active; }

	@Override
	public boolean isAvailable(){ return available; }
	@Override
	public void setAvailable( boolean available ){ this.available = available; }

	public boolean isCanDelete(){ return canDelete; }
	public void setCanDelete( boolean canDelete ){ this.canDelete = canDelete; }

	@Override
	public boolean isDeleted(){ return deleted; }
	@Override
	public void setDeleted( boolean deleted ){ this.deleted = deleted; }

	public List<ReleaseParam> getParameters(){ return parameters; }
	/**
	 * Keeps a copy in an ArrayList (the list persisted with the entity), so a fixed-size list such
	 * as Arrays.asList can be passed.
	 */
	public void setParameters( List<ReleaseParam> parameters ){ this.parameters = parameters != null ? new ArrayList<ReleaseParam>( parameters ) : null; }

	/** Names of the variables a release to this destination hands on to later releases. */
	public String[] getOutVars(){ return outVars; }
	public void setOutVars( String[] outVars ){ this.outVars = outVars; }

	@Override
	public ReleaseDestination clone()
	{
		ReleaseDestination clone = (ReleaseDestination)super.clone();
		clone.parameters = copyParams( parameters );
		return clone;
	}

	@Override
	public ReleaseDestination backup()
	{
		ReleaseDestination backup = (ReleaseDestination)super.backup();
		backup.parameters = copyParams( parameters );
		return backup;
	}

	static List<ReleaseParam> copyParams( List<ReleaseParam> params )
	{
		if( params == null )
			return null;
		List<ReleaseParam> res = new ArrayList<ReleaseParam>( params.size() );
		for( ReleaseParam p : params )
			res.add( p.backup() );
		return res;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
