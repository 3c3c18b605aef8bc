/*
 * Tracks one run through a workflow: the WorkflowImpl it follows, the current step and its
 * StepState, an ordered record of completed steps with who did them and when, plus assignment,
 * error, lock, priority and task data. Finding the next steps asks the workflow which steps are
 * compatible with the current step, or with the start step when no step is current yet. A branch
 * choice made through selectBranchingStepBranch is kept only in a transient field, as are the
 * saved node, the batch-directory flag and the file transaction handles, so Java serialization
 * leaves all four out.
 */
package daltetec.model.workflow;

import com.miriria.workflow.BranchingStep;
import com.miriria.workflow.Step;
import com.miriria.workflow.Workflow;
import com.miriria.workflow.WorkflowException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import scanclient.model.AbstractVersionedEntity;
import scanclient.model.WNode;
import scanclient.model.auth.User;
import scanclient.util.FileTransactions;

public class ProcessImpl
    extends AbstractVersionedEntity
    implements com.miriria.workflow.Process, Serializable
{

    private static final long serialVersionUID = 1L;

    /**
     * One completed-step record: the step, the user who completed it, and when work on it started
     * and ended.
     */
    public static class CompletedStepEntry
        implements Serializable
    {
        private static final long serialVersionUID = 1L;

        CompletedStepEntry()
        {
        }

        public CompletedStepEntry(StepImpl step, User user, Date startedAt, Date endedAt) {
            this.step = step;
            this.user = user;
            this.startedAt = startedAt;
            this.endedAt = endedAt;
        }

        private StepImpl step;

        public StepImpl getStep()
        {
            return step;
        }

        private void setStep(StepImpl step)
        {
            this.step = step;
        }

        private User user;

        public User getUser()
        {
            return user;
        }

        private void setUser(User user)
        {
            this.user = user;
        }

        private Date startedAt;

        public Date getStartedAt()
        {
            return startedAt;
        }

        private void setStartedAt(Date startedAt)
        {
            this.startedAt = startedAt;
        }

        private Date endedAt;

        public Date getEndedAt()
        {
            return endedAt;
        }

        private void setEndedAt(Date endedAt)
        {
            this.endedAt = endedAt;
        }
    }

    /**
     * compSteps is only set up here, so an instance made by the no-arg constructor needs compSteps
     * assigned before getCompletedSteps, getStepsCompleted or clone can use it.
     */
    public ProcessImpl(WorkflowImpl wf)
    {
        this.workflow = wf;
        compSteps = new ArrayList<>();
    }

    ProcessImpl()
    {
    }

    protected WorkflowImpl workflow;

    /**
     * Returns the same field as getWorkflowUsed; this one is typed to the Workflow interface, the
     * other to WorkflowImpl.
     */
    @Override
    public Workflow getWorkflow()
    {
        return workflow;
    }

    public WorkflowImpl getWorkflowUsed()
    {
        return workflow;
    }

    public void setWorkflowUsed(WorkflowImpl workflowUsed)
    {
        this.workflow = workflowUsed;
    }

    private long nodeId;

    public long getNodeId()
    {
        return nodeId;
    }

    public void setNodeId(long nodeId)
    {
        this.nodeId = nodeId;
    }

    private long batchId;

    public long getBatchId()
    {
        return batchId;
    }

    public void setBatchId(long batchId)
    {
        this.batchId = batchId;
    }

    protected long jobInstanceId;

    public long getJobInstanceId()
    {
        return this.jobInstanceId;
    }

    public void setJobInstanceId(long jobInstanceId)
    {
        this.jobInstanceId = jobInstanceId;
    }

    private List<CompletedStepEntry> compSteps;

    /**
     * Builds a new list on each call, in the order entries were recorded, holding only each
     * entry's step; changing it does not change the process, and it is empty when no step has been
     * completed.
     */
    @Override
    public List<Step> getCompletedSteps()
    {
        List<Step> l = new ArrayList<>(compSteps.size());
        for (CompletedStepEntry entry : compSteps)
            l.add(entry.getStep());
        return l;
    }

    /**
     * Unlike getCompletedSteps this hands out the live list, so whatever is added here becomes
     * part of the process's history.
     */
    public List<CompletedStepEntry> getStepsCompleted()
    {
        return compSteps;
    }

    private void setStepsCompleted(List<CompletedStepEntry> compSteps)
    {
        this.compSteps = compSteps;
    }

    protected StepImpl curStep;

    @Override
    public Step getCurrentStep()
    {
        return curStep;
    }

    public StepImpl getStepCurrent()
    {
        return curStep;
    }

    public void setStepCurrent(StepImpl curStep)
    {
        this.curStep = curStep;
    }

    private StepState stepState;

    public StepState getStepState()
    {
        return stepState;
    }

    /**
     * String form of stepState by enum constant name, with null kept as null; setStepStateStr
     * reverses it with StepState.valueOf, which throws IllegalArgumentException for a name that is
     * not a StepState constant.
     */
    private String getStepStateStr()
    {
        return (stepState == null) ? null : stepState.name();
    }

    public void setStepState(StepState stepState)
    {
        this.stepState = stepState;
    }

    private void setStepStateStr(String s)
    {
        stepState = (s == null) ? null : StepState.valueOf(s);
    }

    private String assignedActor;

    public String getAssignedActor()
    {
        return assignedActor;
    }

    public void setAssignedActor(String assignedActor)
    {
        this.assignedActor = assignedActor;
    }

    @Override
    public void selectBranchingStepBranch(BranchingStep step, BranchingStep.Branch branch)
        throws WorkflowException
    {
        // The check is by identity, not equals: the step passed in must be the very object held as
        // curStep, and the cast below then relies on that object being a BranchingStepImpl.
        if (curStep != step)
            throw new WorkflowException("Designated step is not current");
        // Finding a branch of the same name is not enough; the found branch must also equal the
        // one passed, otherwise WorkflowException is thrown and selBranch keeps its old value.
        BranchingStepImpl.BranchImpl b = ((BranchingStepImpl) curStep).getBranchByName(branch.getName());
        if ((b == null) || !b.equals(branch))
            throw new WorkflowException("Invalid Branch object");
        selBranch = b;
    }

    /**
     * Held in memory only; it is lost on serialization and stays set until clearSelectedBranch is
     * called.
     */
    private transient BranchingStepImpl.BranchImpl selBranch;

    public BranchingStepImpl.BranchImpl getSelectedBranch()
    {
        return selBranch;
    }

    public void clearSelectedBranch()
    {
        selBranch = null;
    }

    private long trxId = 0;

    public long getTrxId()
    {
        return this.trxId;
    }

    public void setTrxId(long trxId) {
        this.trxId = trxId;
    }

    private User assignedUser;

    public User getAssignedUser()
    {
        return this.assignedUser;
    }

    public void setAssignedUser(User assignedUser)
    {
        this.assignedUser = assignedUser;
    }

    private Date assignedAt;

    public Date getAssignedAt()
    {
        return this.assignedAt;
    }

    public void setAssignedAt(Date assignedAt)
    {
        this.assignedAt = assignedAt;
    }

    private String userSessionId;

    public String getUserSessionId()
    {
        return this.userSessionId;
    }

    public void setUserSessionId(String userSessionId)
    {
        this.userSessionId = userSessionId;
    }

    private String errorSummary;

    public String getErrorSummary()
    {
        return this.errorSummary;
    }

    public void setErrorSummary(String errorSummary)
    {
        this.errorSummary = errorSummary;
    }

    private String errorDetail;

    public String getErrorDetail()
    {
        return this.errorDetail;
    }

    public void setErrorDetail(String errorDetail)
    {
        this.errorDetail = errorDetail;
    }

    private Date lockedUntil;

    public Date getLockedUntil()
    {
        return this.lockedUntil;
    }

    public void setLockedUntil(Date lockedUntil)
    {
        this.lockedUntil = lockedUntil;
    }

    /**
     * Set up at declaration, so unlike compSteps it exists whichever constructor ran.
     */
    private List<TaskImpl> tasks = new ArrayList<TaskImpl>();

    /**
     * Returns the live list; the wildcard type stops callers adding to it through this getter, so
     * new tasks go through addTask.
     */
    public List<? extends TaskImpl> getTasks()
    {
        return this.tasks;
    }

    private void setTasks(List<TaskImpl> tasks)
    {
        this.tasks = tasks;
    }

    public int getTaskCount()
    {
        return tasks.size();
    }

    public void clearTasks()
    {
        this.tasks.clear();
    }

    public void addTask(TaskImpl t)
    {
        this.tasks.add(t);
    }

    /**
     * Like selBranch, this and the next two fields are transient and so are left out of Java
     * serialization.
     */
    private transient WNode savedNode;

    public WNode getSavedNode()
    {
        return this.savedNode;
    }

    public void setSavedNode(WNode node)
    {
        this.savedNode = node;
    }

    /**
     * Boxed so that null can mean the flag has not been set, separate from true and false.
     */
    private transient Boolean batchDirDidNotExist;

    public Boolean batchDirDidNotExist()
    {
        return batchDirDidNotExist;
    }

    public void setBatchDirDidNotExist(Boolean batchDirDidNotExist)
    {
        this.batchDirDidNotExist = batchDirDidNotExist;
    }

    private transient List<FileTransactions.TrxHandle> fileTrxHandles;

    public List<FileTransactions.TrxHandle> getFileTrxHandles()
    {
        return fileTrxHandles;
    }

    public void setFileTrxHandles(List<FileTransactions.TrxHandle> fileTrxHandles)
    {
        this.fileTrxHandles = fileTrxHandles;
    }

    public ProcessImpl clone() {
        ProcessImpl pi = (ProcessImpl) super.clone();
        pi.compSteps = new ArrayList<>(compSteps); // the individual elements in the list are considered immutable
        // The copy gets its own compSteps list holding the same entries, and starts with no tasks
        // at all rather than sharing or copying the original's.
        pi.tasks = new ArrayList<TaskImpl>();
        return pi;
    }

    public Set<StepImpl> getCompatibleSteps()
        throws WorkflowImpl.MalformedWorkflowException
    {
        // Before any step is current, the start step stands in for curStep;
        // MalformedWorkflowException from the workflow passes straight to the caller.
        return workflow.getCompatibleSteps((curStep == null) ? this.workflow.getStartStep() : curStep);
    }

    /** Shortcut method. */
    public Set<String> getCompatibleStepNames()
        throws WorkflowImpl.MalformedWorkflowException
    {
        Set<StepImpl> steps = getCompatibleSteps();
        // Sized to the step count with load factor 1.0 so every name fits without a resize; steps
        // that share a name give a single entry.
        Set<String> names = new HashSet<>(steps.size(), 1.0f);
        for (StepImpl step : steps)
            names.add(step.getName());
        return names;
    }

    private int priority = 0;

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int pri) {
        this.priority = pri;
    }

    private Date nodeCreateDate = null;

    public Date getNodeCreateDate() {
        return this.nodeCreateDate;
    }

    public void setNodeCreateDate(Date createDate) {
        this.nodeCreateDate = createDate;
    }
    
}
