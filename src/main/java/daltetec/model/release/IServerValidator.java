package daltetec.model.release;

/**
 * Check run on the server for a release configuration panel (e.g. whether an output folder exists
 * there); input and result are destination-specific objects.
 */
public interface IServerValidator
{
	public Object validate( Object input );
}
