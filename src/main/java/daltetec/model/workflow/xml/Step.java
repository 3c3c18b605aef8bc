/*
 * Binds the part every workflow step shares: identifying and descriptive attributes, plus a list
 * of named Parameter elements whose text is the value. With field access JAXB writes straight into
 * the fields, so the setters serve only code that builds a step by hand. The concrete step kinds
 * are the subtypes named in @XmlSeeAlso.
 */
package daltetec.model.workflow.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>Java class for the abstract Step complex type: a step of a workflow with its parameters. The id
 * is what startStep, nextStep and Branch/@step refer to.</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Step", propOrder = {"parameter"})
@XmlSeeAlso({LinearStep.class, BranchingStep.class})
public abstract class Step
{

	// Stays null when the XML has no Parameter element; read it through getParameter, which never
	// returns null.
	@XmlElement(name = "Parameter")
	protected List<Parameter> parameter;
	// Must be unique among the ids of one document, because @XmlID makes it the key that nextStep
	// and other IDREF attributes are resolved against.
	@XmlAttribute(name = "id", required = true)
	@XmlID
	@XmlSchemaType(name = "ID")
	protected String id;
	@XmlAttribute(name = "name", required = true)
	protected String name;
	@XmlAttribute(name = "displayName")
	protected String displayName;
	@XmlAttribute(name = "activity", required = true)
	protected String activity;
	@XmlAttribute(name = "security")
	protected String security;

	public List<Parameter> getParameter()
	{
		// Created on first access, and the same list is returned every time, so callers add or
		// remove parameters by changing the returned list.
		if (parameter == null)
		{
			parameter = new ArrayList<Parameter>();
		}
		return this.parameter;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String value)
	{
		this.id = value;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String value)
	{
		this.name = value;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String value)
	{
		this.displayName = value;
	}

	public String getActivity()
	{
		return activity;
	}

	public void setActivity(String value)
	{
		this.activity = value;
	}

	/** "SYSTEM" or "USER"; absent means SYSTEM. */
	public String getSecurity()
	{
		return security;
	}

	public void setSecurity(String value)
	{
		this.security = value;
	}

	/**
	 * A step parameter: its value is the element text.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"value"})
	public static class Parameter
	{

		@XmlValue
		protected String value;
		@XmlAttribute(name = "name", required = true)
		protected String name;
		// A Boolean so that an absent attribute stays null; isPassword reads null as false.
		@XmlAttribute(name = "password")
		protected Boolean password;

		public String getValue()
		{
			return value;
		}

		public void setValue(String value)
		{
			this.value = value;
		}

		public String getName()
		{
			return name;
		}

		public void setName(String value)
		{
			this.name = value;
		}

		public boolean isPassword()
		{
			return password != null && password;
		}

		public void setPassword(Boolean value)
		{
			this.password = value;
		}
	}
}
