package daltetec.model.workflow.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for BranchingStepType complex type.</p>
 *
 * <p>The following schema fragment specifies the expected content contained within this class.</p>
 *
 * <pre>
 * &lt;complexType name="BranchingStepType">
 *   &lt;complexContent>
 *     &lt;extension base="{http://miriria.com/workflow3}Step">
 *       &lt;sequence>
 *         &lt;element name="Branch" maxOccurs="unbounded">
 *           &lt;complexType>
 *             &lt;simpleContent>
 *               &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
 *                 &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *                 &lt;attribute name="step" use="required" type="{http://www.w3.org/2001/XMLSchema}IDREF" />
 *               &lt;/extension>
 *             &lt;/simpleContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BranchingStepType", propOrder = {"branch"})
public class BranchingStep
		extends Step
{

	// The schema requires at least one Branch. JAXB only enforces that when a schema is set for
	// validation, so this list may still arrive empty. The field stays null until unmarshalling
	// fills it or getBranch creates it.
	@XmlElement(name = "Branch", required = true)
	protected List<Branch> branch;

	/**
	 * Gets the value of the branch property.
	 *
	 * <p>This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the branch property.</p>
	 *
	 * <p>For example, to add a new item, do as follows:</p>
	 * <pre>
	 *    getBranch().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>Objects of the following type(s) are allowed in the list
	 * {@link BranchingStep.Branch }
	 *
	 *
	 */
	public List<Branch> getBranch()
	{
		// Lazy creation means callers never get null. Adding to the returned list changes what is
		// marshalled.
		if (branch == null)
		{
			branch = new ArrayList<Branch>();
		}
		return this.branch;
	}

	/**
	 * <p>Java class for anonymous complex type.</p>
	 *
	 * <p>The following schema fragment specifies the expected content contained within this class.</p>
	 *
	 * <pre>
	 * &lt;complexType>
	 *   &lt;simpleContent>
	 *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
	 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
	 *       &lt;attribute name="step" use="required" type="{http://www.w3.org/2001/XMLSchema}IDREF" />
	 *     &lt;/extension>
	 *   &lt;/simpleContent>
	 * &lt;/complexType>
	 * </pre>
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class Branch
	{

		/**
		 * The schema marks this as required, but JAXB leaves it null when the attribute is absent
		 * unless schema validation is enabled.
		 */
		@XmlAttribute(name = "name", required = true)
		protected String name;
		/**
		 * In XML this attribute holds the target step's ID. When unmarshalling, JAXB resolves it
		 * to the Step object with that ID in the same document. When marshalling, it writes the
		 * target's ID, so the target must carry an ID and also appear among the workflow's steps.
		 */
		@XmlAttribute(name = "step", required = true)
		@XmlIDREF
		@XmlSchemaType(name = "IDREF")
		protected Step step;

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
		 * Gets the value of the step property.
		 *
		 * @return possible object is
		 * {@link Step }
		 *
		 */
		public Step getStep()
		{
			return step;
		}

		/**
		 * Sets the value of the step property.
		 *
		 * @param value allowed object is
		 *              {@link Step }
		 *
		 */
		public void setStep(Step value)
		{
			this.step = value;
		}
	}
}
