/*
 * Binds a workflow step that hands control to at most one following step; @XmlSeeAlso makes JAXB
 * aware of its ForkStep and JoinStep subtypes.
 */
package daltetec.model.workflow.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for LinearStepType complex type: a step with an optional following step.</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LinearStepType")
@XmlSeeAlso({ForkStep.class, JoinStep.class})
public class LinearStep
		extends Step
{

	// Written as the id of the target step; JAXB resolves it to the Step with that @XmlID id, and
	// an absent attribute leaves null.
	@XmlAttribute(name = "nextStep")
	@XmlIDREF
	@XmlSchemaType(name = "IDREF")
	protected Step nextStep;

	public Step getNextStep()
	{
		return nextStep;
	}

	public void setNextStep(Step value)
	{
		this.nextStep = value;
	}
}
