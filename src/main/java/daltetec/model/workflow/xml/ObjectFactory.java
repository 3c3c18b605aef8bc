package daltetec.model.workflow.xml;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the
 * daltetec.model.workflow.xml package. <p>An ObjectFactory allows you to programatically construct
 * new instances of the Java representation for XML content. The Java
 * representation of XML content can consist of schema derived interfaces and
 * classes representing the binding of schema type definitions, element
 * declarations and model groups. Factory methods for each of these are provided in this class.
 *
 */
@XmlRegistry
public class ObjectFactory
{

	/**
	 * These names must match the workflow3 namespace of the schema. If they differ, existing
	 * workflow files will no longer map to these classes when read.
	 */
	private final static QName _Step_QNAME = new QName("http://miriria.com/workflow3", "Step");
	private final static QName _LinearStep_QNAME = new QName("http://miriria.com/workflow3", "LinearStep");
	private final static QName _BranchingStep_QNAME = new QName("http://miriria.com/workflow3", "BranchingStep");
	private final static QName _ForkStep_QNAME = new QName("http://miriria.com/workflow3", "ForkStep");
	private final static QName _JoinStep_QNAME = new QName("http://miriria.com/workflow3", "JoinStep");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: daltetec.model.workflow.xml
	 *
	 */
	public ObjectFactory()
	{
	}

	/**
	 * Create an instance of {@link BranchingStep }
	 *
	 */
	public BranchingStep createBranchingStep()
	{
		// This returns a bare object with every field null. Callers must wrap it through the
		// matching JAXBElement method before adding it to Workflow.steps.
		return new BranchingStep();
	}

	/**
	 * Create an instance of {@link LinearStep }
	 *
	 */
	public LinearStep createLinearStep()
	{
		return new LinearStep();
	}

	/**
	 * Create an instance of {@link ForkStep }
	 *
	 */
	public ForkStep createForkStep()
	{
		return new ForkStep();
	}

	/**
	 * Create an instance of {@link JoinStep }
	 *
	 */
	public JoinStep createJoinStep()
	{
		return new JoinStep();
	}

	/**
	 * Create an instance of {@link Workflow }
	 *
	 */
	public Workflow createWorkflow()
	{
		return new Workflow();
	}

	/**
	 * Create an instance of {@link Step.Parameter }
	 *
	 */
	public Step.Parameter createStepParameter()
	{
		return new Step.Parameter();
	}

	/**
	 * Create an instance of {@link BranchingStep.Branch }
	 *
	 */
	public BranchingStep.Branch createBranchingStepBranch()
	{
		return new BranchingStep.Branch();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Step }{@code >}}
	 *
	 * @param value Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link Step }{@code >}}
	 *
	 */
	@XmlElementDecl(namespace = "http://miriria.com/workflow3", name = "Step")
	public JAXBElement<Step> createStep(Step value)
	{
		// A null scope declares Step as a global element. It is the substitution head that the
		// other step elements replace.
		return new JAXBElement<Step>(_Step_QNAME, Step.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link LinearStep }{@code >}}
	 *
	 * @param value Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link LinearStep }{@code >}}
	 *
	 */
	@XmlElementDecl(namespace = "http://miriria.com/workflow3", name = "LinearStep", substitutionHeadNamespace = "http://miriria.com/workflow3", substitutionHeadName = "Step")
	public JAXBElement<LinearStep> createLinearStep(LinearStep value)
	{
		// The substitutionHead attributes let LinearStep, BranchingStep, ForkStep and JoinStep
		// appear wherever a Step element is allowed, for example in Workflow.steps.
		return new JAXBElement<LinearStep>(_LinearStep_QNAME, LinearStep.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link BranchingStep }{@code >}}
	 *
	 * @param value Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link BranchingStep }{@code >}}
	 *
	 */
	@XmlElementDecl(namespace = "http://miriria.com/workflow3", name = "BranchingStep", substitutionHeadNamespace = "http://miriria.com/workflow3", substitutionHeadName = "Step")
	public JAXBElement<BranchingStep> createBranchingStep(BranchingStep value)
	{
		// The wrapper records the element name. Writing a BranchingStep through createStep would
		// emit it as a plain Step element.
		return new JAXBElement<BranchingStep>(_BranchingStep_QNAME, BranchingStep.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link ForkStep }{@code >}}
	 *
	 * @param value Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link ForkStep }{@code >}}
	 *
	 */
	@XmlElementDecl(namespace = "http://miriria.com/workflow3", name = "ForkStep", substitutionHeadNamespace = "http://miriria.com/workflow3", substitutionHeadName = "Step")
	public JAXBElement<ForkStep> createForkStep(ForkStep value)
	{
		return new JAXBElement<ForkStep>(_ForkStep_QNAME, ForkStep.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link JoinStep }{@code >}}
	 *
	 * @param value Java instance representing xml element's value.
	 * @return the new instance of {@link JAXBElement }{@code <}{@link JoinStep }{@code >}}
	 *
	 */
	@XmlElementDecl(namespace = "http://miriria.com/workflow3", name = "JoinStep", substitutionHeadNamespace = "http://miriria.com/workflow3", substitutionHeadName = "Step")
	public JAXBElement<JoinStep> createJoinStep(JoinStep value)
	{
		return new JAXBElement<JoinStep>(_JoinStep_QNAME, JoinStep.class, null, value);
	}
}
