/*
 * Checks how permissions granted through groups decide whether a user may index or open a batch:
 * the job permission, the index or scan activity permission, the step permission, admin, and
 * access to private batches of others. The user helper puts all given permissions into one group,
 * because the last test shows that permissions held in different groups are not combined.
 */
package scanclient.model.auth;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import scanclient.comm.BatchInfo;
import scanclient.model.Batch;
import scanclient.model.Job;
import scanclient.model.auth.perm.CustomPermission;
import scanclient.model.auth.perm.IndexPermission;
import scanclient.model.auth.perm.JobPermission;
import scanclient.model.auth.perm.Permission;
import scanclient.model.auth.perm.PrivateBatchesOfOthersPermission;
import scanclient.model.auth.perm.ScanPermission;

import daltetec.model.workflow.LinearStepImpl;
import daltetec.model.workflow.ProcessImpl;
import daltetec.model.workflow.WorkflowImpl;

class UserPermissionTest {

    /**
     * Instance id given both to the job and to the job permissions that should match it.
     */
    private static final long JOB = 42;

    private static User user(Permission... perms) {
        Group g = new Group("g");
        for (Permission p : perms)
            g.addPermission(p);
        User u = new User();
        u.getGroups().add(g);
        return u;
    }

    /**
     * Builds a workflow step whose only setting is its activity string.
     */
    private static LinearStepImpl step(String activity) {
        LinearStepImpl s = new LinearStepImpl();
        s.setActivity(activity);
        return s;
    }

    @Test
    void canIndexFollowsCurrentAndNextIndexStep() {
        LinearStepImpl scan = step("com.miriria.scan");
        LinearStepImpl index = step("com.miriria.index");
        scan.setStepFollowing(index);
        WorkflowImpl wf = new WorkflowImpl();
        wf.setStartStep(scan);
        Job job = new Job();
        job.setInstanceId(JOB);
        job.setWorkflow(wf);
        Batch batch = new Batch();
        job.add(batch);
        ProcessImpl process = new ProcessImpl(wf);
        batch.setProcess(process);

        User indexer = user(new JobPermission(JOB), IndexPermission.INSTANCE, CustomPermission.INSTANCE_ALL_STEPS);
        User scanner = user(new JobPermission(JOB), ScanPermission.INSTANCE, CustomPermission.INSTANCE_ALL_STEPS);

        // In the index step only the user holding the index permission may index; the scanner may
        // not.
        process.setStepCurrent(index);
        assertTrue(indexer.canIndex(batch, false));
        assertFalse(scanner.canIndex(batch, false));
        // in the scan step the batch can be opened by who may do the index step after it
        process.setStepCurrent(scan);
        assertTrue(indexer.canIndex(batch, false));
        // The scanner keeps access to the scan step itself.
        assertTrue(scanner.hasAccessToStep(scan, JOB));
    }

    @Test
    void canOpenNeedsJobActivityStepAndPrivacyPermissions() {
        // The BatchInfo fields describe the batch to canOpen: its job, current activity, step
        // state and step permission.
        BatchInfo bi = new BatchInfo();
        bi.batchId = 5;
        bi.stepState = "RUNNING";
        bi.activity = "com.miriria.index";
        bi.jobInstanceId = JOB;
        CustomPermission reviewStep = new CustomPermission("Review");
        bi.currentStepPermission = reviewStep;

        // A user passes with all jobs plus the matching step permission, or with this job plus all
        // steps. Each user also needs the index permission for the index activity.
        assertTrue(user(JobPermission.INSTANCE_ALL_JOBS, IndexPermission.INSTANCE, reviewStep).canOpen(bi, false));
        assertTrue(user(new JobPermission(JOB), IndexPermission.INSTANCE, CustomPermission.INSTANCE_ALL_STEPS).canOpen(bi, false));
        // another job, another step, or no activity permission
        assertFalse(user(new JobPermission(7), IndexPermission.INSTANCE, reviewStep).canOpen(bi, false));
        assertFalse(user(new JobPermission(JOB), IndexPermission.INSTANCE, new CustomPermission("Other")).canOpen(bi, false));
        assertFalse(user(new JobPermission(JOB), ScanPermission.INSTANCE, reviewStep).canOpen(bi, false));
        // the admin permission implies all of them
        assertTrue(user(scanclient.model.auth.perm.AdminPermission.INSTANCE).canOpen(bi, false));

        // Once the batch is private with creator id 99, the same permissions are no longer enough
        // until PrivateBatchesOfOthersPermission is added.
        bi.privat = true;
        bi.createUserId = 99;
        assertFalse(user(new JobPermission(JOB), IndexPermission.INSTANCE, reviewStep).canOpen(bi, false));
        assertTrue(user(new JobPermission(JOB), IndexPermission.INSTANCE, reviewStep,
                PrivateBatchesOfOthersPermission.INSTANCE).canOpen(bi, false));
    }

    @Test
    void permissionsOfAllGroupsAreNotCombined() {
        // each group must grant the step on its own
        Group jobs = new Group("jobs");
        jobs.addPermission(new JobPermission(JOB));
        Group indexing = new Group("indexing");
        indexing.addPermission(IndexPermission.INSTANCE);
        indexing.addPermission(CustomPermission.INSTANCE_ALL_STEPS);
        User u = new User();
        u.getGroups().add(jobs);
        u.getGroups().add(indexing);
        // The job permission sits in one group and the index and step permissions in another, so
        // the check fails.
        assertFalse(u.hasAccessToStep(JOB, "com.miriria.index", CustomPermission.INSTANCE_ALL_STEPS));
    }
}
