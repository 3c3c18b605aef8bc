/**
 * JAXB binding of the workflow definition files (namespace http://miriria.com/workflow3); see
 * WorkflowUtils.readWorkflow for turning one into a WorkflowImpl.
 */
@javax.xml.bind.annotation.XmlSchema(namespace = "http://miriria.com/workflow3", elementFormDefault = javax.xml.bind.annotation.XmlNsForm.QUALIFIED)
package daltetec.model.workflow.xml;
