package daltetec.model.release;

import com.miriria.rpc.client.RpcService;

/**
 * Sets the contract for a release setup panel: init supplies the parameter definitions and
 * helpers, and getValues returns the edited values keyed by those definitions.
 */
public interface IReleaseConfigurationPanel
{
	public void init( java.util.List<ReleaseParam.Def> defs, boolean isBatchSystemLevelOutputRelease, IServerValidator serverValidator, IInfoProvider infoProv );
	public java.util.Map<ReleaseParam.Def, String> getValues();
	public boolean useComponentsAnnotations();
	public void setEnabledComponent( String name, boolean isEnabled );
	public boolean validateRC();
	public String prePublishFieldsValidate( IInfoProvider infoProv );
	
	/**
	 * Has an empty default, so panels that make no remote calls need not override it.
	 */
	default void setRpcService( RpcService s ) {}
}
