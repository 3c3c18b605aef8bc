package daltetec.model.workflow.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ForkStepType complex type: a linear step starting one subprocess per node of its
 * fork level.</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ForkStepType")
public class ForkStep
		extends LinearStep
{

	@XmlAttribute(name = "forkLevel", required = true)
	protected ForkLevelType forkLevel;

	public ForkLevelType getForkLevel()
	{
		return forkLevel;
	}

	public void setForkLevel(ForkLevelType value)
	{
		this.forkLevel = value;
	}
}
