/*
 * Represents a process spawned at a fork step inside a parent process. It runs on the parent's
 * workflow and job instance. Its compatible steps are worked out from the step that follows that
 * fork.
 */
package daltetec.model.workflow;

import com.miriria.workflow.ForkStep;
import com.miriria.workflow.Subprocess;

import java.util.Set;

public class SubprocessImpl extends ProcessImpl implements Subprocess
{
	private ProcessImpl parent;
	private ForkStepImpl forkStep;
	
	public SubprocessImpl(ProcessImpl parent, ForkStepImpl forkStep)
	{
		super(parent.getWorkflowUsed());
		// Copies the parent's job instance id, so the subprocess is tied to the same job.
		jobInstanceId = parent.getJobInstanceId();
		this.parent = parent;
		this.forkStep = forkStep;
	}
	
	/**
	 * Leaves parent and forkStep null; getCompatibleSteps needs forkStep to be set first.
	 */
	SubprocessImpl() {}
	
	@Override
	public com.miriria.workflow.Process getParentProcess()
	{
		return parent;
	}
	
	@Override
	public ForkStep getForkStep()
	{
		return forkStep;
	}
	
	public ProcessImpl getParentProcessImpl()
	{
		return parent;
	}
	
	private void setParentProcessImpl(ProcessImpl parent)
	{
		this.parent = parent;
	}
	
	public ForkStepImpl getForkStepImpl()
	{
		return forkStep;
	}
	
	public void setForkStepImpl(ForkStepImpl forkStep)
	{
		this.forkStep = forkStep;
	}
	
	@Override
	public Set<StepImpl> getCompatibleSteps() throws WorkflowImpl.MalformedWorkflowException
	{
		return workflow.getCompatibleSteps(forkStep.getStepFollowing());
	}
}
