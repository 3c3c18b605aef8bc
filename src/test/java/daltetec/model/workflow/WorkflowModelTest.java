/*
 * Builds workflow graphs from linear, branching, fork and join steps, and checks how WorkflowImpl
 * validates and analyses them. It checks fork/join pairing, the fork level of each step, the set
 * of steps compatible with a given step, and how ProcessImpl and SubprocessImpl choose a branch.
 * step() names a step and registers it, and the links between steps are set afterwards, with
 * setStartStep last. readsWorkflow3DefinitionFile builds the same kind of graph from workflow3
 * XML.
 */
package daltetec.model.workflow;

import static org.junit.jupiter.api.Assertions.*;

import com.miriria.workflow.ForkStep;
import com.miriria.workflow.WorkflowException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Workflow graphs with linear, branching, fork and join steps: validation, fork levels, compatible
 * steps, a process choosing a branch, and a workflow3 definition file read through JAXB.
 */
class WorkflowModelTest {

    /**
     * The step comes back with its own type, so fork, join and branching setters can be called on
     * it directly.
     */
    static <S extends StepImpl> S step(WorkflowImpl wf, S s, String name, String activity) {
        s.setName(name);
        s.setActivity(activity);
        wf.addStep(s);
        return s;
    }

    /** scan -> fork(DOCUMENT) -> ocr -> review {ok: join, retry: ocr}; join -> export. */
    static WorkflowImpl reviewWorkflow() {
        WorkflowImpl wf = new WorkflowImpl();
        LinearStepImpl scan = step(wf, new LinearStepImpl(), "Scan", InternalActivities.SCAN);
        ForkStepImpl fork = step(wf, new ForkStepImpl(), "Fork", null);
        fork.setForkLevel(ForkStep.ForkLevel.DOCUMENT);
        LinearStepImpl ocr = step(wf, new LinearStepImpl(), "OCR", InternalActivities.OCR);
        BranchingStepImpl review = step(wf, new BranchingStepImpl(), "Review", InternalActivities.INDEX);
        JoinStepImpl join = step(wf, new JoinStepImpl(), "Join", null);
        LinearStepImpl export = step(wf, new LinearStepImpl(), "Export", InternalActivities.RELEASE);
        scan.setStepFollowing(fork);
        fork.setStepFollowing(ocr);
        ocr.setStepFollowing(review);
        review.addBranch("ok", join);
        // The retry branch loops back to OCR, so the cycle stays inside the fork region.
        review.addBranch("retry", ocr);
        join.setStepFollowing(export);
        wf.setStartStep(scan);
        return wf;
    }

    @Test
    void validatesForkJoinAndComputesLevelsAndCompatibleSteps() throws Exception {
        WorkflowImpl wf = reviewWorkflow();
        wf.checkForkSteps();
        wf.checkJoinSteps();
        assertSame(wf.getStepByName("Join"), wf.findJoinForFork((ForkStepImpl) wf.getStepByName("Fork")));
        // The join was created with a null activity but reports InternalActivities.JOIN.
        assertEquals(InternalActivities.JOIN, wf.getStepByName("Join").getActivity());

        // Review lies between the fork and its join, so it gets the DOCUMENT level. Export after
        // the join and the Fork step itself have no level.
        assertEquals(ForkStep.ForkLevel.DOCUMENT, wf.getForkLevelForStep(wf.getStepByName("Review")));
        assertNull(wf.getForkLevelForStep(wf.getStepByName("Export")));
        assertNull(wf.getForkLevelForStep(wf.getStepByName("Fork")));

        // Compatible steps are those at the same fork level. For OCR that is the fork region
        // including Join; for Export it is the top level including Fork.
        Set<String> compatible = names(wf.getCompatibleSteps(wf.getStepByName("OCR")));
        assertEquals(Set.of("OCR", "Review", "Join"), compatible);
        assertEquals(Set.of("Scan", "Fork", "Export"), names(wf.getCompatibleSteps(wf.getStepByName("Export"))));
    }

    @Test
    void processMovesThroughStepsAndSelectsABranch() throws Exception {
        WorkflowImpl wf = reviewWorkflow();
        ProcessImpl process = new ProcessImpl(wf);
        process.setStepCurrent(wf.getStartStep());
        BranchingStepImpl review = (BranchingStepImpl) wf.getStepByName("Review");
        // The process is still at Scan, so choosing a branch of Review is rejected; the process
        // must first stand at that step.
        assertThrows(WorkflowException.class, () -> process.selectBranchingStepBranch(review, review.getBranchByName("ok")));

        process.setStepCurrent(review);
        process.selectBranchingStepBranch(review, review.getBranchByName("ok"));
        assertSame(wf.getStepByName("Join"), process.getSelectedBranch().getBranchStep());
        assertEquals(Set.of("OCR", "Review", "Join"), process.getCompatibleStepNames());

        BranchingStepImpl.BranchImpl forged = new BranchingStepImpl.BranchImpl();
        forged.setName("ok");
        forged.setBranchStep(wf.getStepByName("Export"));
        // The forged branch has the right name "ok" but leads elsewhere, and it is rejected.
        assertThrows(WorkflowException.class, () -> process.selectBranchingStepBranch(review, forged));

        // A subprocess made for the fork sees the same steps as the fork region.
        SubprocessImpl sub = new SubprocessImpl(process, (ForkStepImpl) wf.getStepByName("Fork"));
        assertEquals(Set.of("OCR", "Review", "Join"), names(sub.getCompatibleSteps()));
    }

    @Test
    void malformedForksAndJoinsAreReported() {
        WorkflowImpl wf = new WorkflowImpl();
        ForkStepImpl fork = step(wf, new ForkStepImpl(), "Fork", null);
        BranchingStepImpl split = step(wf, new BranchingStepImpl(), "Split", "custom.actor");
        split.addBranch("a", step(wf, new JoinStepImpl(), "JoinA", null));
        split.addBranch("b", step(wf, new JoinStepImpl(), "JoinB", null));
        fork.setStepFollowing(split);
        wf.setStartStep(fork);
        // The fork's branches end in two different joins, so checkForkSteps names the fork as the
        // problem step.
        WorkflowImpl.MalformedWorkflowException e = assertThrows(WorkflowImpl.MalformedWorkflowException.class, wf::checkForkSteps);
        assertSame(fork, e.getProblemStep());

        WorkflowImpl stray = new WorkflowImpl();
        LinearStepImpl start = step(stray, new LinearStepImpl(), "Scan", InternalActivities.SCAN);
        JoinStepImpl join = step(stray, new JoinStepImpl(), "Join", null);
        start.setStepFollowing(join);
        stray.setStartStep(start);
        // This join has no fork before it. Both the join check and the compatible-steps lookup
        // reject it.
        e = assertThrows(WorkflowImpl.MalformedWorkflowException.class, stray::checkJoinSteps);
        assertSame(join, e.getProblemStep());
        assertThrows(WorkflowImpl.MalformedWorkflowException.class, () -> stray.getCompatibleSteps(join));
        // A step whose activity is "custom.actor" counts as a custom actor step.
        assertTrue(WorkflowUtils.isCustomActorStep(split));
    }

    @Test
    void readsWorkflow3DefinitionFile() throws Exception {
        // Steps refer to each other by id. "again" loops Index back to itself, and forkLevel
        // 'Folder' is read as ForkLevel.FOLDER.
        String xml = "<Workflow xmlns='http://miriria.com/workflow3' name='Review' description='d' startStep='s1'>"
                + "<LinearStep id='s1' name='Scan' activity='com.miriria.scan' nextStep='s2'/>"
                + "<ForkStep id='s2' name='Fork' activity='com.miriria.fork' forkLevel='Folder' nextStep='s3'/>"
                + "<BranchingStep id='s3' name='Index' activity='com.miriria.index' security='USER'>"
                + "<Parameter name='timeout'>30</Parameter><Branch name='done' step='s4'/><Branch name='again' step='s3'/></BranchingStep>"
                + "<JoinStep id='s4' name='Join' activity='com.miriria.join'/>"
                + "</Workflow>";
        WorkflowImpl wf = WorkflowUtils.readWorkflow(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        assertEquals("Review", wf.getName());
        assertEquals(4, wf.getAllSteps().size());
        // The initial step is resolved from the startStep id s1.
        assertEquals("Scan", wf.getInitialStep().getName());
        BranchingStepImpl index = (BranchingStepImpl) wf.getStepByName("Index");
        // The Parameter element's text is read back as the string "30".
        assertEquals("30", index.getParameter("timeout"));
        assertEquals(StepImpl.StepSecurityType.USER, index.getSecurityType());
        assertSame(wf.getStepByName("Join"), index.getBranchByName("done").getStep());
        assertSame(wf.getStepByName("Join"), wf.findJoinForFork((ForkStepImpl) wf.getStepByName("Fork")));
        assertEquals(ForkStep.ForkLevel.FOLDER, wf.getForkLevelForStep(index));
        wf.checkJoinSteps();
    }

    /**
     * The names are compared as sets, so the order of steps does not matter.
     */
    static Set<String> names(Set<StepImpl> steps) {
        Set<String> n = new java.util.HashSet<>();
        for (StepImpl s : steps)
            n.add(s.getName());
        return n;
    }

    @Test
    void branchesRoutingToEachOtherEndTheForkLevelSearch() {
        WorkflowImpl wf = new WorkflowImpl();
        BranchingStepImpl a = step(wf, new BranchingStepImpl(), "A", "custom.a");
        BranchingStepImpl b = step(wf, new BranchingStepImpl(), "B", "custom.b");
        LinearStepImpl lone = step(wf, new LinearStepImpl(), "Lone", InternalActivities.RELEASE);
        a.addBranch("next", b);
        b.addBranch("back", a);
        wf.setStartStep(a);
        // A and B branch to each other and nothing leads to Lone. The search for Lone's fork level
        // must not loop forever in that cycle, and it ends in MalformedWorkflowException.
        assertThrows(WorkflowImpl.MalformedWorkflowException.class, () -> wf.getForkLevelForStep(lone));
    }
}
