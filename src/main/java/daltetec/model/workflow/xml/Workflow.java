package daltetec.model.workflow.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.</p>
 *
 * <p>The following schema fragment specifies the expected content contained within this class.</p>
 *
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://miriria.com/workflow3}Step" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="description" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="startStep" use="required" type="{http://www.w3.org/2001/XMLSchema}IDREF" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"steps"})
@XmlRootElement(name = "Workflow")
public class Workflow
{

	// Entries are JAXBElement wrappers rather than bare Steps, so each one keeps the element name
	// it was read under. New entries should come from the matching ObjectFactory create method so
	// that the right element name is written back.
	@XmlElementRef(name = "Step", namespace = "http://miriria.com/workflow3", type = JAXBElement.class)
	protected List<JAXBElement<? extends Step>> steps;
	@XmlAttribute(name = "name")
	protected String name;
	@XmlAttribute(name = "description")
	protected String description;
	// The schema requires this attribute. Its IDREF must name the ID of a step in this document.
	// When marshalling, that step must also be present in steps, because only its ID is written
	// here.
	@XmlAttribute(name = "startStep", required = true)
	@XmlIDREF
	@XmlSchemaType(name = "IDREF")
	protected Step startStep;

	/**
	 * Gets the value of the steps property.
	 *
	 * <p>This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the steps property.</p>
	 *
	 * <p>For example, to add a new item, do as follows:</p>
	 * <pre>
	 *    getSteps().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>Objects of the following type(s) are allowed in the list
	 * {@link JAXBElement }{@code <}{@link BranchingStep }{@code >}
	 * {@link JAXBElement }{@code <}{@link JoinStep }{@code >}
	 * {@link JAXBElement }{@code <}{@link Step }{@code >}
	 * {@link JAXBElement }{@code <}{@link LinearStep }{@code >}
	 * {@link JAXBElement }{@code <}{@link ForkStep }{@code >}
	 *
	 *
	 */
	public List<JAXBElement<? extends Step>> getSteps()
	{
		// The schema allows zero steps, so a workflow with none still yields an empty list here
		// and never null. The list is live: adding to or removing from it changes what is
		// marshalled.
		if (steps == null)
		{
			steps = new ArrayList<JAXBElement<? extends Step>>();
		}
		return this.steps;
	}

	/**
	 * Gets the value of the name property.
	 *
	 * @return possible object is
	 * {@link String }
	 *
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Sets the value of the name property.
	 *
	 * @param value allowed object is
	 *              {@link String }
	 *
	 */
	public void setName(String value)
	{
		this.name = value;
	}

	/**
	 * Gets the value of the description property.
	 *
	 * @return possible object is
	 * {@link String }
	 *
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * Sets the value of the description property.
	 *
	 * @param value allowed object is
	 *              {@link String }
	 *
	 */
	public void setDescription(String value)
	{
		this.description = value;
	}

	/**
	 * Gets the value of the startStep property.
	 *
	 * @return possible object is
	 * {@link Step }
	 *
	 */
	public Step getStartStep()
	{
		return startStep;
	}

	/**
	 * Sets the value of the startStep property.
	 *
	 * @param value allowed object is
	 *              {@link Step }
	 *
	 */
	public void setStartStep(Step value)
	{
		this.startStep = value;
	}
}
