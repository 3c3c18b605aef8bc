/*
 * Holds one named string value for a workflow step, together with a flag that marks the value as a
 * password. Equality and hashing cover all three fields, and backup returns a field-by-field
 * clone. The display name comes from a translator shared by every instance, and the raw name is
 * used whenever no translation is available.
 */
package daltetec.model.workflow;

import java.io.Serializable;

import scanclient.util.translate.Translator;

public class StepParameter implements Cloneable, Serializable
{
	/**
	 * Shared by every instance; while it is null, getTranslatedName returns the plain name.
	 */
	public static Translator translator = null;
	
	private String name;
	private String value;
	private boolean password = false;
	
	public StepParameter()
	{		
	}
	
	public StepParameter(String name, String value, boolean password)
	{
		this.name = name;
		this.value = value;
		this.password = password;
	}
	
	public String getName() 
	{
		return name;
	}
	
	public void setName(String name) 
	{
		this.name = name;
	}
	
	public String getTranslatedName()
	{
		String name = getName();
		
		if (name == null)
		{
			return "";
		}
		
		if (translator != null)
		{
			// The key is the lowercased name with spaces turned into underscores, so "Output
			// Folder" is looked up as "output_folder" in the StepParameters group.
			String transMsg = translator.getTransMsg(name.toLowerCase().replace(' ', '_'), "StepParameters");
			if (!transMsg.equals(Translator.NOT_FOUND))
			{
				return transMsg;
			}
		}		
		
		return name;
	}

	public String getValue() 
	{
		return value;
	}

	public void setValue(String value) 
	{
		this.value = value;
	}

	public boolean isPassword() 
	{
		return password;
	}

	public void setPassword(boolean password) 
	{
		this.password = password;
	}

	@Override
	public int hashCode() 
	{
		int hash = 3;
		// Mixes the same three fields that equals compares, so equal parameters always hash alike.
		hash = 61 * hash + (this.name != null ? this.name.hashCode() : 0);
		hash = 61 * hash + (this.value != null ? this.value.hashCode() : 0);
		hash = 61 * hash + (this.password ? 1 : 0);
		return hash;
	}

	@Override
	public boolean equals(Object obj) 
	{
		if (obj == null) 
		{
			return false;
		}
		// Comparing classes exactly means an instance of a subclass never equals a plain
		// StepParameter.
		if (this.getClass() != obj.getClass()) 
		{
			return false;
		}
		final StepParameter other = (StepParameter) obj;
		if (this.name == null) 
		{
			if (other.name != null) 
			{
				return false;
			}
		} 
		else if (!this.name.equals(other.name)) 
		{
			return false;
		}
		if (this.value == null) 
		{
			if (other.value != null) 
			{
				return false;
			}
		} 
		else if (!this.value.equals(other.value)) 
		{
			return false;
		}
		if (this.password != other.password) 
		{
		   return false;
		}
		return true;
	}
	
	public StepParameter backup() 
	{
		try 
		{
			// Object.clone copies the field values; because the class implements Cloneable, the
			// catch below is not reached for this class.
			return (StepParameter) this.clone();
		} 
		catch (CloneNotSupportedException ex) 
		{
			throw new RuntimeException(ex);
		}
	}
}
