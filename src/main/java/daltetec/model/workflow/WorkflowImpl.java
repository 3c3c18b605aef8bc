/*
 * Holds a workflow as a graph of steps reached from a start step, plus a flat set of every step
 * that is used for lookups, membership checks and the copy-from methods. Lookups scan that set
 * linearly. The traversal methods instead walk outward from the start step through each step's
 * following step or branches. They keep only the steps on the current path in a visited set, so a
 * cycle ends the walk while branches that meet again are still revisited. Fork and join pairing,
 * fork-level queries and the compatible-step query all rely on this walk and report broken nesting
 * through the nested checked exception, which names the step at fault.
 */
package daltetec.model.workflow;

import com.miriria.workflow.BranchingStep;
import com.miriria.workflow.ForkStep;
import com.miriria.workflow.Step;
import com.miriria.workflow.Workflow;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import scanclient.model.AbstractUuidEntity;
import scanclient.model.Job;
import scanclient.model.index.IndexStepConf;
import scanclient.util.Holder;

public class WorkflowImpl extends AbstractUuidEntity implements Workflow, Serializable {

    private static final Logger logger = Logger.getLogger(WorkflowImpl.class);
    
    private static final long serialVersionUID = 1L;


    /**
     * Entry point of every traversal; backup and duplicateInJob rebuild the copy from it, and a
     * null value yields a copy with no start step.
     */
    private StepImpl startStep;


    /**
     * Flat membership set used by lookups, argument checks and the copy-from methods, while
     * traversals follow links from startStep, so the two can disagree: a step linked in the graph
     * but missing here fails lookups and argument checks.
     */
    private Set<StepImpl> allSteps = new HashSet<StepImpl>();


    private String name = null;

    private String description = null;

    /**
     * Same object as getStartStep, exposed under the interface's type.
     */
    @Override
    public Step getInitialStep() {
        return startStep;    
    }

    public StepImpl getStartStep() {
        return startStep;
    }

    public void setStartStep(StepImpl startStep) {
        this.startStep = startStep;
    }

    public Set<StepImpl> getAllSteps() {
        return allSteps;
    }

    private void setAllSteps(Set<StepImpl> steps) {
        this.allSteps = steps;
    }

    /**
     * Returns false when the set already holds an equal step; neither this nor removeStep changes
     * startStep or the links between steps, so callers keep those consistent.
     */
    public boolean addStep(StepImpl step) {
      return allSteps.add(step);
    }


    public boolean removeStep(StepImpl step) {
      return allSteps.remove(step);
    }


    /**
     * Linear scan returning null when nothing matches; with duplicate names the step returned
     * depends on HashSet iteration order.
     */
    public StepImpl getStepByName(String name) {
        for (StepImpl s : allSteps) {
            if (s.getName().equals(name)) {
                return s;
            }
        }
        return null;
    }


    /**
     * Matches by equalsAsStepType rather than identity, which lets a step from another workflow be
     * paired with its counterpart here.
     */
    public StepImpl getStepByNameAndActivity(StepImpl otherStep) {
        for (StepImpl thisStep : allSteps) {
            if (thisStep.equalsAsStepType(otherStep)) {
                return thisStep;
            }
        }
        return null;
    }


    public StepImpl getStepByUuid(String uuid) {
        for (StepImpl s : allSteps) {
            if (s.getUuid().equals(uuid)) {
                return s;
            }
        }
        return null;
    }

    public StepImpl getStepById(long id) {
        for (StepImpl s : allSteps) {
            if (s.getId() == id) {
                return s;
            }
        }
        return null;
    }

    /**
     * Steps without a configuration are skipped, so a null configuration never ends the scan.
     */
    public StepConfigurationImpl getStepConfigurationByUuid(String uuid) {
        for (StepImpl step : allSteps) {
            StepConfigurationImpl stepConf = step.getConfiguration();

            if (stepConf != null && stepConf.getUuid().equals(uuid)) {
                return stepConf;
            }
        }
        return null;
    }


    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    /**
     * The clone gets its own empty step set before the start step is backed up against it, so the
     * original's set is never shared with the copy.
     */
    @Override
    public WorkflowImpl backup() {
        WorkflowImpl clone = (WorkflowImpl)super.backup();

        clone.allSteps = new HashSet<StepImpl>();
        clone.startStep = startStep != null ? startStep.backupInWorkflow(clone) : null;

        return clone;
    }


    /**
     * Uses super.clone rather than backup, then starts from an empty step set and a fresh map
     * handed, with the target job, to the start step's recursive duplication.
     */
    @SuppressWarnings("unchecked")
    public WorkflowImpl duplicateInJob(Job job) {
        WorkflowImpl clone = (WorkflowImpl)super.clone();

        clone.allSteps = new HashSet<StepImpl>();
        Map<StepImpl, StepImpl> stepMap = new HashMap<StepImpl, StepImpl>();

        clone.startStep = startStep != null ? startStep.duplicateInJob(clone, stepMap, job) : null;

        return clone;
    }


    /**
     * Compares name and description null-safely, then the step sets: equal size and, for each step
     * here, some step in the other that equalsAsStepType accepts; last, both graphs from their
     * start steps with a fresh visited set. Two workflows sharing the very same set object skip
     * the per-step check.
     */
    public boolean equalsAsGraph(WorkflowImpl other) {
        if (other == null) {
            return false;
        }

        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) { return false; }

        if (description == null) {
            if (other.description != null) {
                return false;
            }
        } else if (!description.equals(other.description)) { return false; }

        // The empty branch is intentional: the same set object needs no further check.
        if (allSteps == other.allSteps) {
        } else if (allSteps == null) {
            return false;
        } else if (other.allSteps == null) {
            return false;
        } else {
            if (allSteps.size() != other.allSteps.size()) {
                return false;
            }

            for (StepImpl s : allSteps) {
                StepImpl otherStep = other.getStepByNameAndActivity(s);
                if (otherStep == null) {
                    return false;
                }
            }
        }

        if (startStep == null) {
            if (other.startStep != null) {
                return false;
            }
        } else if (!startStep.equalsAsGraph(other.startStep, new HashSet<>())) { return false; }

        return true;
    }

    /**
     * Adds a step-level comparison on top of equalsAsGraph, which already returns false for a null
     * argument. That comparison runs only when the sets are distinct objects and this workflow has
     * a start step.
     */
    public boolean equalsWithWorkflow(WorkflowImpl other) {

        if (!equalsAsGraph(other)) {
            return false;
        }

        if (allSteps == other.allSteps) {
        } else if (allSteps == null) {
            return false;
        } else if (other.allSteps == null) {
            return false;
        } else {
            if (allSteps.size() != other.allSteps.size()) {
                return false;
            }

            if (startStep != null && !startStep.equalsWithStep(other.getStartStep(), new HashSet<>()))
                return false;
        }

        return true;
    }

    /**
     * Afterwards both workflows hold the same StepImpl instances and the same start step object,
     * not copies, so a change to a step through one shows in the other.
     */
    public void copyWorkflowFrom(WorkflowImpl other) {
        allSteps.clear();
        startStep = null;

        for (StepImpl step : other.allSteps) {
            addStep(step);
        }

        name = other.name;
        description = other.description;
        startStep = other.startStep;
    }

    /**
     * Each local step is paired with the original job's step via equalsAsStepType and receives its
     * parameters, step configuration (resolved against the original job) and custom permissions.
     * Steps without a counterpart keep their values, and steps present only in the original are
     * ignored.
     */
    public void copyConfigurationFrom(Job originalJob) {
        WorkflowImpl originalWorkflow = originalJob.getWorkflow();

        for (StepImpl step : allSteps) {
            StepImpl originalStep = originalWorkflow.getStepByNameAndActivity(step);
            if (originalStep != null) {
                logger.debug(String.format("Copying parameters/security of Step name=%s, activity=%s from workflow %s to %s",
                        step.getName(), step.getActivity(), originalWorkflow.getName(), getName()));
                step.copyParametersFrom(originalStep);
                step.copyStepConfigurationFrom(originalStep, originalJob);
                step.copyCustomPermissionsFrom(originalStep);
            } else {
                logger.debug(String.format("Step name=%s, activity=%s not found in the original workflow. Leaving its parameters/security unchanged.",
                        step.getName(), step.getActivity()));
            }
        }
    }

    /**
     * Same pairing as copyConfigurationFrom, but only the step configuration is copied.
     */
    public void copyStepConfigurationFrom(Job originalJob) {
        WorkflowImpl originalWorkflow = originalJob.getWorkflow();
        for (StepImpl step : allSteps) {
            StepImpl originalStep = originalWorkflow.getStepByNameAndActivity(step);
            if (originalStep != null) {
                logger.debug(String.format("Copying StepConf of Step name=%s, activity=%s from workflow %s to %s", step.getName(),
                                step.getActivity(), originalWorkflow.getName(), getName())
                );
                step.copyStepConfigurationFrom(originalStep, originalJob);
            } else {
                logger.debug(String.format("Step name=%s, activity=%s not found in the original workflow. Leaving its StepConf unchanged.",
                        step.getName(), step.getActivity()));
            }
        }
    }

    /**
     * Same pairing by equalsAsStepType, copying only custom permissions; it takes the workflow
     * directly rather than a job.
     */
    public void copySecurityFrom(WorkflowImpl originalWorkflow) {
        for (StepImpl step : allSteps) {
            StepImpl originalStep = originalWorkflow.getStepByNameAndActivity(step);
            if (originalStep != null) {
                logger.debug(String.format("Copying security of Step name=%s, activity=%s from workflow %s to %s",
                        step.getName(), step.getActivity(), originalWorkflow.getName(), getName()));
                step.copyCustomPermissionsFrom(originalStep);
            } else {
                logger.debug(String.format("Step name=%s, activity=%s not found in the original workflow. Leaving its security unchanged.",
                        step.getName(), step.getActivity()));
            }
        }
    }

    /**
     * Pairs steps as copySecurityFrom does and copies only each step's configuration helper.
     */
    public void copyConfigurationHelperFrom(WorkflowImpl originalWorkflow) {
        for (StepImpl step : allSteps) {
            StepImpl originalStep = originalWorkflow.getStepByNameAndActivity(step);
            if (originalStep != null) {
                logger.debug(String.format("Copying helper class of Step name=%s, activity=%s from workflow %s to %s",
                        step.getName(), step.getActivity(), originalWorkflow.getName(), getName()));
                step.copyConfigurationHelperFrom(originalStep);
            } else {
                logger.debug(String.format("Step name=%s, activity=%s not found in the original workflow. Leaving its helper class unchanged.",
                        step.getName(), step.getActivity()));
            }
        }
    }

    /**
     * Steps sharing a name collapse into one entry, so the result can be smaller than the step
     * set.
     */
    public Set<String> getAllStepNames() {
        Set<String> ret = new HashSet<String>();
        for (StepImpl step : allSteps) {
            ret.add(step.getName());
        }

        return ret;
    }


    /**
     * Walks every path leaving the fork and returns the single join where they meet at the fork's
     * own nesting depth, or null when every path ends without reaching a join. A fork outside the
     * step set, null included, is rejected before the walk.
     */
    public JoinStepImpl findJoinForFork(ForkStepImpl fork) throws MalformedWorkflowException {
        if (!allSteps.contains(fork)) {
            throw new IllegalArgumentException(String.format(
                    "Provided Fork step '%s' does not belong to this workflow",
                    fork != null ? fork.getName() : null));
        }

        // Stands for the end of a path that reaches no join step
        JoinStepImpl pseudoJoin = new JoinStepImpl();

        // Starting at level -1 lets the fork's own increment bring the walk to level 0. The
        // capacity keeps the visited set from rehashing at the default 0.75 load factor: with 6
        // steps it is 6 / 0.75 + 1 = 9.
        JoinStepImpl joinStep = findJoin(fork, fork, pseudoJoin, null, -1, new HashSet<StepImpl>((int) (allSteps.size() / 0.75) + 1));

        // The sentinel is never a real step, so getting it back means no path reached a join.
        return joinStep == pseudoJoin ? null : joinStep;
    }


    /**
     * Depth-first walk carrying the join found so far. level counts the forks opened since the
     * target fork and is passed by value. processedSteps holds only the steps on the current path:
     * the caller adds them before descending and they are removed on return. Every path must end
     * at the same join, or every path must end without one; a mix throws.
     */
    private JoinStepImpl findJoin(ForkStepImpl fork, StepImpl step, JoinStepImpl pseudoJoin, JoinStepImpl joinStep, int level, Set<StepImpl> processedSteps)
            throws MalformedWorkflowException {

        // A null step is the end of a path. The first path to end this way sets the sentinel;
        // ending here after another path found a real join means the fork has no single join.
        if (step == null) {
            if (joinStep == null) {
                joinStep = pseudoJoin;
            } else if (joinStep != pseudoJoin) {
                throw new MalformedWorkflowException(String.format(
                        "Workflow with id=%d is malformed: cannot find join step", getId()),
                        fork);
            }

            processedSteps.remove(step);
            return joinStep;
        }

        if (step instanceof JoinStepImpl) {
            // Example: fork A -> fork B -> join JB -> join JA. A raises level from -1 to 0 and B
            // raises it to 1. JB sees 1, drops it to 0 and the walk goes on to JA, which is
            // returned at level 0.
            if (level > 0) {
                // Join of a nested fork: continue past it
                level--;
            } else {
                // A second, different join at level 0 means the fork's paths do not meet in one
                // place.
                if (joinStep != null && joinStep != step) {
                    throw new MalformedWorkflowException(String.format(
                            "Workflow with id=%d is malformed: cannot find join step", getId()),
                            fork);
                } else {
                    joinStep = (JoinStepImpl) step;
                }

                processedSteps.remove(step);
                return joinStep;
            }
        }

        if (step instanceof LinearStepImpl) {
            if (step instanceof ForkStepImpl) {
                // The target fork is not on the path when the walk starts, so its first visit only
                // increments; meeting it again while it is on the current path means a cycle back
                // through the fork.
                if (step != fork || !processedSteps.contains(step)) {
                    level++;
                } else {
                    throw new MalformedWorkflowException(String.format(
                            "Workflow with id=%d is malformed: Fork step name='%s' is part of a cyclic chain of steps",
                            getId(), step.getName()),
                            fork);
                }
            }

            LinearStepImpl lstep = (LinearStepImpl) step;
            StepImpl nextStep = lstep.getStepFollowing();

            // A next step already on the current path ends this path silently and keeps the join
            // found so far.
            if (!processedSteps.contains(nextStep)) {
                processedSteps.add(nextStep);
                joinStep = findJoin(fork, nextStep, pseudoJoin, joinStep, level, processedSteps);
            }
        } else if (step instanceof BranchingStepImpl) {
            BranchingStepImpl bstep = (BranchingStepImpl) step;

            for (BranchingStep.Branch _branch : bstep.getBranches()) {
                BranchingStepImpl.BranchImpl branch = (BranchingStepImpl.BranchImpl) _branch;
                StepImpl nextStep = branch.getBranchStep();

                if (!processedSteps.contains(nextStep)) {
                    processedSteps.add(nextStep);

                    // Each branch receives the join found by earlier branches, and all branches
                    // must return the same one; a branch whose paths end without a join returns
                    // the sentinel, which must then match as well.
                    JoinStepImpl branchJoinStep = findJoin(fork, nextStep, pseudoJoin, joinStep, level, processedSteps);
                    if (joinStep == null) {
                        joinStep = branchJoinStep;
                    } else if (joinStep != branchJoinStep) {
                        throw new MalformedWorkflowException(String.format(
                                "Workflow with id=%d is malformed: cannot find join step", getId()),
                                fork);
                    }
                }
            }
        } else {
            // Unknown step
            throw new RuntimeException("Unknown step type: " + step.getClass().getName());
        }

        processedSteps.remove(step);

        return joinStep;
    }


    /**
     * Runs the join search on every fork only for its exceptions; the joins it finds are
     * discarded.
     */
    public void checkForkSteps() throws MalformedWorkflowException {
        for (StepImpl s : getAllSteps()) {
            if (s instanceof ForkStepImpl) {
                ForkStepImpl fork = (ForkStepImpl) s;
                findJoinForFork(fork);
            }
        }
    }


    /**
     * A fork with no join is accepted here; only a join that no fork leads to is rejected, and
     * that join is named as the problem step.
     */
    public void checkJoinSteps() throws MalformedWorkflowException {
        Set<StepImpl> joinSet = new HashSet<StepImpl>();

        // Find all Join steps for Forks
        for (StepImpl s : getAllSteps()) {
            if (s instanceof ForkStepImpl) {
                ForkStepImpl fork = (ForkStepImpl) s;
                JoinStepImpl join = findJoinForFork(fork);
                if (join != null) {
                    joinSet.add(join);
                }
            }
        }

        // Check that all existing Joins steps have a matching Fork
        for (StepImpl s : getAllSteps()) {
            if (s instanceof JoinStepImpl) {
                if (!joinSet.contains(s)) { throw new MalformedWorkflowException(String.format(
                        "Workflow with id=%d is malformed: join step '%s' does not have a corresponding fork", getId(),
                        s.getName()),
                        s); }
            }
        }

    }


    /**
     * Returns the steps at the same fork nesting as the given step, where nesting is the name of
     * the innermost enclosing fork, or null outside any fork. A step outside the step set is
     * rejected, and the walk always starts from startStep.
     */
    public Set<StepImpl> getCompatibleSteps(StepImpl step) throws MalformedWorkflowException {
        if (!allSteps.contains(step)) {
            throw new IllegalArgumentException(String.format(
                    "Provided step %s does not belong to this workflow",
                    step != null ? step.getName() : null));
        }

        // Records the nesting of every step visited so far and is never pruned on backtrack, so
        // steps from earlier branches stay available for comparison.
        Map<StepImpl, String> mappedSteps = new HashMap<StepImpl, String>((int) (allSteps.size() / 0.75) + 1);

        Set<StepImpl> compatibleSteps = new HashSet<StepImpl>((int) (allSteps.size() / 0.75) + 1);
        Set<StepImpl> processedSteps = new HashSet<StepImpl>((int) (allSteps.size() / 0.75) + 1);
        LinkedList<String> levelStack = new LinkedList<String>();

        getCompatibleStepsIntern(step, startStep, null, levelStack, processedSteps, mappedSteps, compatibleSteps);
        return compatibleSteps;
    }

    /**
     * Each step is mapped with the nesting in force when it is reached. A fork keeps its outer
     * nesting and a join still carries the inner one, because the level changes only after the
     * mapping. Example: S1 (start) -> fork F -> A -> join J -> S2; asking for A gives {A, J},
     * while asking for S1 gives {S1, F, S2}.
     */
    @SuppressWarnings("unchecked")
    private void getCompatibleStepsIntern(StepImpl startingStep, StepImpl currentStep, String level,
                                          LinkedList<String> levelStack, Set<StepImpl> processedSteps, Map<StepImpl, String> mappedSteps,
                                          Set<StepImpl> compatibleSteps) throws MalformedWorkflowException {

        mappedSteps.put(currentStep, level);

        // Compare all steps to the startingStep
        if (currentStep == startingStep) {
            // On reaching the target, every step already mapped at the same nesting, the target
            // included, is collected at once; steps reached later are collected one by one below.
            for (Map.Entry<StepImpl, String> e : mappedSteps.entrySet()) {
                String otherLevel = e.getValue();

                // Two null levels match; otherwise both must be non-null and equal strings.
                if (level != null || otherLevel != null) {
                    if (!(level != null && level.equals(otherLevel))) {
                        continue;
                    }
                }

                compatibleSteps.add(e.getKey());
            }
        } else if (mappedSteps.containsKey(startingStep)) {
            // After the target has been seen, each newly reached step is kept when its nesting
            // equals the target's.
            String otherLevel = mappedSteps.get(startingStep);

            if ((otherLevel == null && level == null) || (otherLevel != null && otherLevel.equals(level))) {
                compatibleSteps.add(currentStep);
            }
        }

        if (currentStep instanceof LinearStepImpl) {
            if (currentStep instanceof ForkStepImpl) {
                // The outer level, possibly null, is saved, and the fork's name becomes the level
                // for the steps after it.
                levelStack.push(level);
                level = currentStep.getName();
            }
            if (currentStep instanceof JoinStepImpl) {
                // An empty stack means a join was reached with no open fork on this path.
                if (!levelStack.isEmpty()) {
                    level = levelStack.pop();
                } else {
                    throw new MalformedWorkflowException(String.format(
                            "Workflow with id=%d is malformed: join without fork", getId()), currentStep);
                }

            }
            LinearStepImpl linearStep = (LinearStepImpl) currentStep;
            StepImpl nextStep = linearStep.getStepFollowing();
            if (nextStep != null && !processedSteps.contains(nextStep)) {
                processedSteps.add(nextStep);
                getCompatibleStepsIntern(startingStep, nextStep, level, levelStack, processedSteps, mappedSteps, compatibleSteps);
            }
        } else if (currentStep instanceof BranchingStepImpl) {
            BranchingStepImpl branchingStep = (BranchingStepImpl) currentStep;
            for (BranchingStep.Branch branch : branchingStep.getBranches()) {
                StepImpl nextStep = ((BranchingStepImpl.BranchImpl) branch).getBranchStep();
                if (nextStep != null && !processedSteps.contains(nextStep)) {
                    processedSteps.add(nextStep);
                    // Each branch gets its own copy of the fork stack, so a join popped in one
                    // branch does not affect its siblings; the level string itself is passed by
                    // value.
                    getCompatibleStepsIntern(startingStep, nextStep, level, new LinkedList<String>(levelStack), processedSteps, mappedSteps, compatibleSteps);
                }
            }
        } else {
            // Unknown step
            throw new RuntimeException("Unknown step type: " + currentStep.getClass().getName());
        }

        processedSteps.remove(currentStep);
    }


    /**
     * Returns the fork level of the innermost fork enclosing the step, on the first path found to
     * it. A fork that is itself the target reports its enclosing level, since the target check
     * runs before a fork updates the level. Throws when no path from startStep reaches the step.
     */
    public ForkStep.ForkLevel getForkLevelForStep(StepImpl step) throws MalformedWorkflowException {
        if (!allSteps.contains(step)) {
            throw new IllegalArgumentException(String.format(
                    "Provided step %s does not belong to this workflow",
                    step != null ? step.getName() : null));
        }

        Holder<ForkStep.ForkLevel> level = new Holder<ForkStep.ForkLevel>();

        if (!getForkLevelForStepIntern(step, startStep, level, new LinkedList<ForkStep.ForkLevel>(), new HashSet<StepImpl>(), "")) {
            throw new MalformedWorkflowException("Step is not accessible", step);
        }

        return level.get();
    }


    /**
     * Returns true as soon as the target is reached, leaving the shared holder at the level in
     * force there.
     */
    @SuppressWarnings("unchecked")
    private boolean getForkLevelForStepIntern(StepImpl targetStep, StepImpl currentStep, Holder<ForkStep.ForkLevel> level, LinkedList<ForkStep.ForkLevel> levelStack, Set<StepImpl> processedSteps, String t)
            throws MalformedWorkflowException {
        boolean gotResult = false;

        if (targetStep == currentStep) {
            gotResult = true;
        } else if (currentStep instanceof LinearStepImpl) {
            if (currentStep instanceof ForkStepImpl) {
                levelStack.push(level.get());
                level.set(((ForkStepImpl) currentStep).getForkLevel());
            }

            if (currentStep instanceof JoinStepImpl) {
                if (!levelStack.isEmpty()) {
                    level.set(levelStack.pop());
                } else {
                    throw new MalformedWorkflowException(String.format(
                            "Workflow with id=%d is malformed: join without fork", getId()), currentStep);
                }
            }

            LinearStepImpl step = (LinearStepImpl) currentStep;
            StepImpl nextStep = step.getStepFollowing();

            if (nextStep != null && !processedSteps.contains(nextStep)) {
                processedSteps.add(nextStep);
                gotResult = getForkLevelForStepIntern(targetStep, nextStep, level, levelStack, processedSteps, t);
            }
        } else if (currentStep instanceof BranchingStepImpl) {
            // Saved so that forks and joins met in one branch cannot leak their level into the
            // next branch, which starts again from this value.
            ForkStep.ForkLevel currentLevel = level.get();
            BranchingStepImpl branchingStep = (BranchingStepImpl) currentStep;

            for (BranchingStep.Branch branch : branchingStep.getBranches()) {
                StepImpl nextStep = ((BranchingStepImpl.BranchImpl) branch).getBranchStep();

                if (nextStep != null && !processedSteps.contains(nextStep)) {
                    processedSteps.add(nextStep);
                    level.set(currentLevel);
                    gotResult = getForkLevelForStepIntern(targetStep, nextStep, level, new LinkedList<ForkStep.ForkLevel>(levelStack), processedSteps, t + "\t");

                    // The first branch that reaches the target wins; the remaining branches are
                    // not walked, so the holder keeps that branch's level.
                    if (gotResult) {
                        break;
                    }
                }
            }
        } else {
            // Unknown step
            throw new RuntimeException("Unknown step type: " + currentStep.getClass().getName());
        }

        // Only steps on the current path stay in the visited set, matching the caller adding
        // nextStep before descending.
        processedSteps.remove(currentStep);

        return gotResult;
    }


    /**
     * Only index and export configurations are pruned; other configuration types, and steps
     * without any, are left as they are.
     */
    public void removeDeletedObjectsFromConfiguration() {
        for (StepImpl step : getAllSteps()) {
            StepConfigurationImpl stepConf = step.getConfiguration();
            if (stepConf instanceof IndexStepConf) {
                IndexStepConf indexStepConf = (IndexStepConf) stepConf;
                indexStepConf.removeDeletedIndexFields();
                indexStepConf.removeDeletedFormTypes();
            } else if (stepConf instanceof ExportStepConfiguration) {
                ExportStepConfiguration exportStepConf = (ExportStepConfiguration) stepConf;
                exportStepConf.removeDeletedReleaseConfigurations();
            }
        }
    }

    /**
     * True when any step in the set has exactly this activity, found by linear scan.
     */
    public boolean hasStepWithActivity(final String activity) {
        for (StepImpl step : allSteps) {
            if (step.getActivity().equals(activity)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Checked exception carrying the step blamed: the fork whose join cannot be determined, a join
     * without a matching fork, or a target step that cannot be reached.
     */
    public static class MalformedWorkflowException extends Exception {

        private final StepImpl problemStep;


        public MalformedWorkflowException(String msg, StepImpl problemStep) {
            super(msg);
            this.problemStep = problemStep;
        }


        public StepImpl getProblemStep() {
            return problemStep;
        }
    }
}
