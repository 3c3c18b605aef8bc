package daltetec.model.workflow;

import com.miriria.workflow.ForkStep;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

import scanclient.model.Batch;
import scanclient.model.index.IndexStepConf;

/**
 * Static helpers over workflow steps.
 */
public final class WorkflowUtils {

	private WorkflowUtils() {
	}

	public static boolean isScanStep(StepImpl step) {
		return step != null && InternalActivities.SCAN.equals(step.getActivity());
	}

	public static boolean isIndexStep(StepImpl step) {
		return step != null && InternalActivities.INDEX.equals(step.getActivity());
	}

	/**
	 * A step whose activity is none of the internal ones is carried out by a custom actor (an outside
	 * program assigned to the process), which also chooses the branch of a branching step.
	 */
	public static boolean isCustomActorStep(StepImpl step) {
		return step != null && step.getActivity() != null && !InternalActivities.OWN_ACTIVITIES.contains(step.getActivity());
	}

	/**
	 * The review settings of scan and index steps; null for other steps.
	 */
	public static ReviewStepConfiguration getReviewStepConfiguration(StepImpl step) {
		StepConfigurationImpl conf = (step != null) ? step.getConfiguration() : null;
		if (conf instanceof ScanStepConfiguration)
			return ((ScanStepConfiguration) conf).getReviewConfiguration();
		if (conf instanceof IndexStepConf)
			return ((IndexStepConf) conf).getReviewConfiguration();
		return null;
	}

	/**
	 * Follows the linear steps after the given one and returns the first index step, or null when the
	 * chain ends, reaches a branching step or another client step, or loops.
	 */
	public static StepImpl findNextLinearIndexStep(WorkflowImpl workflow, LinearStepImpl step) {
		StepImpl own = (workflow != null && step != null) ? workflow.getStepByUuid(step.getUuid()) : null;
		StepImpl next = (own instanceof LinearStepImpl) ? ((LinearStepImpl) own).getStepFollowing()
				: (step != null ? step.getStepFollowing() : null);
		Set<StepImpl> seen = new HashSet<>();
		while (next != null && seen.add(next)) {
			if (isIndexStep(next))
				return next;
			if (!(next instanceof LinearStepImpl) || InternalActivities.CLIENT_ACTIVITIES.contains(next.getActivity()))
				return null;
			next = ((LinearStepImpl) next).getStepFollowing();
		}
		return null;
	}

	/**
	 * The current step of the batch's process, as the step of the batch job's workflow with the same
	 * uuid when there is one. Without a process or current step: the workflow's start step when
	 * startStepIfNone is set, else null.
	 */
	public static StepImpl getCurrentStep(Batch batch, boolean startStepIfNone) {
		if (batch == null)
			return null;
		WorkflowImpl workflow = (batch.getJob() != null) ? batch.getJob().getWorkflow() : null;
		ProcessImpl process = batch.getProcess();
		StepImpl step = (process != null) ? process.getStepCurrent() : null;
		if (step == null)
			return (startStepIfNone && workflow != null) ? workflow.getStartStep() : null;
		StepImpl own = (workflow != null) ? workflow.getStepByUuid(step.getUuid()) : null;
		return (own != null) ? own : step;
	}

	/**
	 * Reads a workflow definition (namespace http://miriria.com/workflow3) into a new WorkflowImpl:
	 * one step per Step element, linked by nextStep, Branch/@step and startStep.
	 */
	public static WorkflowImpl readWorkflow(InputStream in) throws JAXBException {
		daltetec.model.workflow.xml.Workflow xwf = (daltetec.model.workflow.xml.Workflow) JAXBContext
				.newInstance(daltetec.model.workflow.xml.ObjectFactory.class).createUnmarshaller().unmarshal(in);
		WorkflowImpl wf = new WorkflowImpl();
		wf.setName(xwf.getName());
		wf.setDescription(xwf.getDescription());
		Map<daltetec.model.workflow.xml.Step, StepImpl> steps = new HashMap<>();
		for (JAXBElement<? extends daltetec.model.workflow.xml.Step> e : xwf.getSteps()) {
			daltetec.model.workflow.xml.Step xs = e.getValue();
			StepImpl step;
			if (xs instanceof daltetec.model.workflow.xml.ForkStep) {
				step = new ForkStepImpl();
				((ForkStepImpl) step).setForkLevel(ForkStep.ForkLevel.valueOf(((daltetec.model.workflow.xml.ForkStep) xs).getForkLevel().name()));
			} else if (xs instanceof daltetec.model.workflow.xml.JoinStep) {
				step = new JoinStepImpl();
			} else if (xs instanceof daltetec.model.workflow.xml.LinearStep) {
				step = new LinearStepImpl();
			} else {
				step = new BranchingStepImpl();
			}
			step.setName(xs.getName());
			step.setDisplayName(xs.getDisplayName());
			step.setActivity(xs.getActivity());
			if (xs.getSecurity() != null)
				step.setSecurityType(StepImpl.StepSecurityType.valueOf(xs.getSecurity()));
			for (daltetec.model.workflow.xml.Step.Parameter p : xs.getParameter())
				step.addParameter(new StepParameter(p.getName(), p.getValue(), p.isPassword()));
			steps.put(xs, step);
			wf.addStep(step);
		}
		for (Map.Entry<daltetec.model.workflow.xml.Step, StepImpl> e : steps.entrySet()) {
			if (e.getKey() instanceof daltetec.model.workflow.xml.LinearStep) {
				((LinearStepImpl) e.getValue()).setStepFollowing(steps.get(((daltetec.model.workflow.xml.LinearStep) e.getKey()).getNextStep()));
			} else {
				for (daltetec.model.workflow.xml.BranchingStep.Branch b : ((daltetec.model.workflow.xml.BranchingStep) e.getKey()).getBranch())
					((BranchingStepImpl) e.getValue()).addBranch(b.getName(), steps.get(b.getStep()));
			}
		}
		wf.setStartStep(steps.get(xwf.getStartStep()));
		return wf;
	}
}
