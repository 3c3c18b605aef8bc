package scanserver.released.rdpi;

import java.io.Serializable;

import com.miriria.tc.model.object.INode;

/**
 * What a destination sees of one release: the release item (batch, folder or document), the
 * parameters of the release configuration, objects shared with the other releases of the same
 * item (e.g. the files and the run level an earlier images export left), and expression
 * evaluation of ${...} expressions against a node.
 */
public interface ReleaseContext
{
	/** Value of the release configuration parameter, or null when it is not set. */
	public String getReleaseParameter( String name );

	public INode getReleaseItem();

	/** Object stored under the key by this or an earlier release of the item, or null. */
	public Object getSharedObject( String key );

	public void setSharedObject( String key, Serializable value );

	public Object evaluateExpression( String expression, INode node );
}
