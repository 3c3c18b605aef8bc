package daltetec.model.workflow.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for JoinStepType complex type: the linear step ending the subprocesses of a fork.</p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "JoinStepType")
public class JoinStep
		extends LinearStep
{
}
