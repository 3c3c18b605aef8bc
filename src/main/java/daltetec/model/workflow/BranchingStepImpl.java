/*
 * Models a workflow step that routes to other steps by branch name, keeping a map from branch name
 * to target step and handing out Branch objects that pair a name with its step. Backup into a
 * workflow and duplication into a job copy this step and then, recursively, every branch target.
 * Steps already copied are reused, found by uuid in the target workflow or through the
 * original-to-duplicate map, so shared or cyclic branch graphs are copied once. The graph
 * comparisons walk branches key by key, with a set of steps already visited to stop cycles. It
 * also reports branch steps that no review rejection setting points to.
 */
package daltetec.model.workflow;

import com.miriria.workflow.BranchingStep;
import com.miriria.workflow.Step;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import scanclient.model.Job;

public class BranchingStepImpl extends StepImpl implements BranchingStep {

  private static final long serialVersionUID = 1L;

  /**
   * Branch steps keyed by branch name.
   */
  private Map<String, StepImpl> branchesMap;

  public BranchingStepImpl() {
    this.branchesMap = new HashMap<String, StepImpl>();
  }

  public Set<Branch> getBranches() {

    // Each call builds new BranchImpl objects, so changing them through their setters never alters
    // branchesMap.
    Set<Branch> branches = new HashSet<>();
    for (Map.Entry<String, StepImpl> branch : this.branchesMap.entrySet()) {
      Branch b = new BranchImpl(branch.getKey(), branch.getValue());
      branches.add(b);

    }
    return branches;
  }

  public Set<StepImpl> getBranchSteps() {
    // Two branch names mapped to the same step appear once here, and a name mapped to null
    // contributes a null element.
    Set<StepImpl> steps = new HashSet<>();
    steps.addAll(branchesMap.values());
    return steps;
  }

  public boolean addBranch(String name, StepImpl branchedStep) {
    // Returns true when the name was absent or previously mapped to null, since put returns null
    // in both cases; an existing branch of that name is replaced.
    StepImpl old = this.branchesMap.put(name, branchedStep);
    return old == null;
  }

  public boolean removeBranch(BranchImpl branchToRemove) {
    // Only the branch name is used; the step held by branchToRemove is ignored.
    StepImpl old = branchesMap.remove(branchToRemove.name);
    return old != null;
  }

  @Override
  public BranchImpl getBranchByName(String nameToSearch) {
    StepImpl stepMapped = this.branchesMap.get(nameToSearch);
    // A name mapped to null is reported the same as an unknown name.
    return stepMapped != null ? new BranchImpl(nameToSearch, stepMapped) : null;
  }

  private Map<String, StepImpl> getBranchesMap() {
    return branchesMap;
  }

  private void setBranchesMap(Map<String, StepImpl> branchesMap) {
    this.branchesMap = branchesMap;
  }

  public StepImpl getBranchStepByUuid(String uuidToSearch) {

    // Linear scan over the targets, skipping null ones; if several share a uuid, which one is
    // returned depends on HashMap order.
    for (StepImpl s : branchesMap.values()) {
      if (s != null && s.getUuid().equals(uuidToSearch)) {
        return s;
      }
    }
    return null;

  }

  public StepImpl getBranchStepByName(String nameToSearch) {

    // Matches the target step's own name, not the branch key used by getBranchByName.
    for (StepImpl s : branchesMap.values()) {
      if (s != null && s.getName().equals(nameToSearch)) {
        return s;
      }
    }
    return null;

  }

  /**
   * Pairs a branch name with its target step; the private constructor is used by the outer class,
   * and setters only change this object.
   */
  public static class BranchImpl implements Branch, Cloneable {

    private String name;
    private StepImpl step;

    public BranchImpl() {

    }

    private BranchImpl(String nam, StepImpl st) {

      this.name = nam;
      this.step = st;
    }

    @Override
    public String getName() {
      return this.name;
    }

    public void setName(String nam) {
      this.name = nam;

    }

    @Override
    public Step getStep() {
      return this.step;
    }

    public StepImpl getBranchStep() {
      return this.step;
    }

    public void setBranchStep(StepImpl step) {
      this.step = step;

    }

    @Override
    public int hashCode() {
      int hash = 7;
      hash = 17 * hash + (name != null ? name.hashCode() : 0);
      hash = 17 * hash + (step != null ? step.hashCode() : 0);
      return hash;
    }

    @Override
    public boolean
        equals(Object obj)
    {
      if (obj == null) {
        return false;
      }
      if (getClass() != obj.getClass()) {
        return false;
      }
      final BranchImpl other = (BranchImpl) obj;
      if (this.name == null) {
        if (other.name != null) {
          return false;
        }
      } else if (!this.name.equals(other.name)) {
        return false;
      }
      // Steps compare by identity first, so two null steps are equal, while a null step against a
      // non-null one is not.
      if (this.step == other.step) {
        return true;
      } else {
        if (this.step == null) {
          return false;
        } else {
          if (!this.step.equals(other.step)) {
            return false;
          } else {
            return true;
          }
        }
      }
    }

    @Override
    protected Object clone() {
      try {
        // Shallow copy: the clone shares the name and, until replaced, the same step.
        return super.clone();
      } catch (CloneNotSupportedException e) {
        throw new RuntimeException(e);
      }
    }

    public BranchImpl backupInWorkflow(WorkflowImpl workflow) {
      BranchImpl clone = (BranchImpl) clone();
      // back up the branch step in the workflow
      StepImpl clonedBranchStep = (step != null) ? step.backupInWorkflow(workflow) : null;
      clone.step = clonedBranchStep;
      return clone;
    }

    public BranchImpl duplicateInJob(
        WorkflowImpl workflow,
        Map<StepImpl, StepImpl> originalToDuplicateMap,
        Job job) {
      BranchImpl clone = (BranchImpl) clone();
      StepImpl clonedBranchStep =
          (step != null) ? step.duplicateInJob(workflow, originalToDuplicateMap, job) : null;
      clone.step = clonedBranchStep;
      return clone;
    }
  }
  
  
  
  @Override
  public StepImpl
      backupInWorkflow(WorkflowImpl workflow)
  {
    // If the workflow already holds a step with this uuid, that copy is returned, so a step
    // reached by several branches is backed up once.
    BranchingStepImpl clone = (BranchingStepImpl) workflow.getStepByUuid(this.getUuid());
    if (clone == null) {
      clone = (BranchingStepImpl) backup();
      // The clone is registered before its branches are copied, so a cycle that leads back here
      // finds it by uuid instead of recursing forever.
      workflow.addStep(clone);
      // clone all branches
      clone.branchesMap = new HashMap<>();
      for (Map.Entry<String, StepImpl> e : branchesMap.entrySet()) {
        StepImpl target = e.getValue();
        StepImpl clonedEntry = (target != null) ? target.backupInWorkflow(workflow) : null;
        clone.addBranch(e.getKey(), clonedEntry);

      }
    }
    return clone;
  }

  @Override
  public StepImpl duplicateInJob(
      WorkflowImpl workflow,
      Map<StepImpl, StepImpl> originalToDuplicateMap,
      Job job)
  {
    // Keyed by the original step; the put before the loop plays the same cycle-stopping role as
    // addStep in backupInWorkflow.
    BranchingStepImpl clone = (BranchingStepImpl) originalToDuplicateMap.get(this);
    if (clone == null) {
      clone = (BranchingStepImpl) duplicate(job);
      workflow.addStep(clone);
      originalToDuplicateMap.put(this, clone);
      // clone all branches
      clone.branchesMap = new HashMap<>();
      for (Map.Entry<String, StepImpl> e : branchesMap.entrySet()) {
        StepImpl target = e.getValue();
        StepImpl clonedEntry =
            (target != null) ? target.duplicateInJob(workflow, originalToDuplicateMap, job) : null;
        clone.addBranch(e.getKey(), clonedEntry);

      }
    }
    return clone;
  }

  @Override
  public boolean equalsAsGraph(StepImpl obj, Set<StepImpl> rqStack)  {

    if (!super.equalsAsGraph(obj, rqStack)) {
      return false;
    }
    // A step already on the stack is being compared higher up, so true is returned to end the
    // cycle.
    if (rqStack.contains(this)) {
      return true;
    }

    final BranchingStepImpl other = (BranchingStepImpl) obj;

    if (branchesMap == other.branchesMap) {
      return true;
    } else {
      if (branchesMap == null || other.branchesMap == null) {
        return false;
      }
    }

    if (branchesMap.size() != other.branchesMap.size()) {
      return false;
    }

    rqStack.add(this);

    for (String k : branchesMap.keySet()) {

      StepImpl v0 = branchesMap.get(k);
      // A key missing in the other map yields null, so {a→X} against {b→X} fails here even though
      // the sizes match.
      StepImpl v1 = other.branchesMap.get(k);
      if (v0 == v1) {
        continue;
      } else {
        if (v0 == null || v1 == null) {
          return false;
        }
      }
      if (!v0.equalsAsGraph(v1, rqStack)) {
        return false;
      }

    }
    return true;

  }

  @Override
  public boolean
      equalsWithStep(StepImpl obj, Set<StepImpl> rqStack)
  {

    if (!super.equalsWithStep(obj, rqStack)) {
      return false;
    }
    // A null stack is allowed here and turns off cycle detection.
    if (rqStack != null && rqStack.contains(this)) {
      return true;
    }

    final BranchingStepImpl other = (BranchingStepImpl) obj;

    if (branchesMap == other.branchesMap) {
      return true;
    } else {
      if (branchesMap == null || other.branchesMap == null) {
        return false;
      }
    }

    if (branchesMap.size() != other.branchesMap.size()) {
      return false;
    }
    if (rqStack != null) {
      rqStack.add(this);
    }

    for (String k : branchesMap.keySet()) {

      StepImpl v0 = branchesMap.get(k);
      StepImpl v1 = other.branchesMap.get(k);
      if (v0 == v1) {
        continue;
      } else {
        if (v0 == null || v1 == null) {
          return false;
        }
      }
      if (!v0.equalsWithStep(v1, rqStack)) {
        return false;
      }

    }
    return true;

  }

  public Set<StepImpl> getStepsNotMappedToRejectionReason(){
    // Starts from a fresh copy of the branch steps, so removals never touch branchesMap; without a
    // review configuration every branch step is returned.
    Set<StepImpl> stepsNotMappedTo=getBranchSteps();
    ReviewStepConfiguration rc =WorkflowUtils.getReviewStepConfiguration(this);
    if (rc == null) {
      return stepsNotMappedTo;
    }
    // Targets are resolved by step name; a name with no matching step gives null, and removing
    // null leaves the set unchanged.
    StepImpl rejectedStep = rc.getRejectionDefaultStep()==null ? null : getBranchStepByName(rc.getRejectionDefaultStep());
    stepsNotMappedTo.remove(rejectedStep);
    if(rc.getRejectionReasonMap() != null ){
      for(String targetName: rc.getRejectionReasonMap().values() ){
        StepImpl stepTarget=getBranchStepByName(targetName);
        stepsNotMappedTo.remove(stepTarget);
      }
    }
    
    return stepsNotMappedTo;
  }
  
}
