package daltetec.model.release;

import java.io.Serializable;

/**
 * One named parameter of a release destination or release configuration. Destination parameters
 * (threads, credentials) are set once on the destination; the others are set per configuration,
 * which may override the destination's value when the parameter is overridable.
 */
public class ReleaseParam implements Cloneable, Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String displayName;
	private String value;
	private boolean required;
	private boolean destinationParam;
	private boolean password;
	private boolean overridable;

	/**
	 * Not a password; a destination parameter is not overridable, any other one is.
	 */
	public ReleaseParam( String name, String displayName, String value, boolean required, boolean destinationParam )
	{
		this( name, displayName, value, required, destinationParam, false, !destinationParam );
	}

	public ReleaseParam( String name, String displayName, String value, boolean required, boolean destinationParam, boolean password, boolean overridable )
	{
		this.name = name;
		this.displayName = displayName;
		this.value = value;
		this.required = required;
		this.destinationParam = destinationParam;
		this.password = password;
		this.overridable = overridable;
	}

	public String getName(){ return name; }
	public String getDisplayName(){ return displayName; }

	public String getValue(){ return value; }
	public void setValue( String value ){ this.value = value; }

	/**
	 * Sets the value as plain text; used where a password value is replaced by a marker text.
	 */
	public void setClearTextValue( String value ){ this.value = value; }

	public boolean isRequired(){ return required; }
	public void setRequired( boolean required ){ this.required = required; }

	public boolean isPassword(){ return password; }
	public void setPassword( boolean password ){ this.password = password; }

	public boolean isOverridable(){ return overridable; }
	public void setOverridable( boolean overridable ){ this.overridable = overridable; }

	/**
	 * Copy with the same name and flags, whose value can be changed without touching this one.
	 */
	public ReleaseParam backup()
	{
		try
		{
			return (ReleaseParam)super.clone();
		}
		catch( CloneNotSupportedException e )
		{
			throw new RuntimeException( e );
		}
	}

	public boolean equalsWithReleaseParam( ReleaseParam other )
	{
		if( other == null )
			return false;
		return java.util.Objects.equals( name, other.name ) && java.util.Objects.equals( displayName, other.displayName )
			&& java.util.Objects.equals( value, other.value ) && required == other.required
			&& destinationParam == other.destinationParam && password == other.password && overridable == other.overridable;
	}

	/**
	 * View of this parameter handed to configuration panels; they read the definition and may change
	 * its flags through the wrapped parameter. Equal when it wraps the same parameter.
	 */
	public Def getDef()
	{
		return new Def( this );
	}

	@Override
	public String toString()
	{
		return name;
	}

	public static class Def implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private final ReleaseParam param;

		private Def( ReleaseParam param )
		{
			this.param = param;
		}

		public String getName(){ return param.getName(); }
		public String getValue(){ return param.getValue(); }
		public boolean isPassword(){ return param.isPassword(); }
		public boolean isRequired(){ return param.isRequired(); }
		public boolean isOverridable(){ return param.isOverridable(); }
		public ReleaseParam getWrappedParameter(){ return param; }

		@Override
		public boolean equals( Object obj )
		{
			return obj instanceof Def && ((Def)obj).param == param;
		}

		@Override
		public int hashCode()
		{
			return System.identityHashCode( param );
		}

		@Override
		public String toString()
		{
			return param.getName();
		}
	}
}
