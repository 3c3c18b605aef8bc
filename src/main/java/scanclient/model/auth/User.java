/*
 * A user account that holds credentials and profile fields, the groups it belongs to, and checks
 * of what the user may do. Every permission check is answered by the groups: each group is asked
 * in turn, and the first one that grants the permission decides. The workflow checks (canIndex,
 * canOpen) first find which step and activity matter, then reduce to the same per-group step
 * check. Admin status is itself a global permission, and several checks let it bypass everything
 * else. clone and backup give the copy its own group set, and equalsWithUser compares every field
 * this class declares.
 */
package scanclient.model.auth;

import com.miriria.workflow.BranchingStep;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import scanclient.comm.BatchInfo;
import scanclient.model.AbstractVersionedEntity;
import scanclient.model.Batch;
import scanclient.model.IDeletable;
import scanclient.model.Job;
import scanclient.model.auth.perm.AccessPermission;
import scanclient.model.auth.perm.ActivityPermission;
import scanclient.model.auth.perm.AdminJobsPermission;
import scanclient.model.auth.perm.AdminPermission;
import scanclient.model.auth.perm.AdminUsersPermission;
import scanclient.model.auth.perm.BatchManagerPermission;
import scanclient.model.auth.perm.CreateGlobalAnnouncementPermission;
import scanclient.model.auth.perm.CreateGroupAnnouncementPermission;
import scanclient.model.auth.perm.CustomPermission;
import scanclient.model.auth.perm.GlobalPermission;
import scanclient.model.auth.perm.JobPermission;
import scanclient.model.auth.perm.ObjectPermission;
import scanclient.model.auth.perm.OverrideJobScanImageModePermission;
import scanclient.model.auth.perm.OverrideJobScanPageModePermission;
import scanclient.model.auth.perm.OverrideJobScanProfilePermission;
import scanclient.model.auth.perm.OverrideJobScanResolutionPermission;
import scanclient.model.auth.perm.OwnBatchesPermission;
import scanclient.model.auth.perm.Permission;
import scanclient.model.auth.perm.PrivateBatchesOfOthersPermission;
import scanclient.model.auth.perm.WorkOfflinePermission;
import scanclient.model.notification.Announcement;

import daltetec.model.workflow.BranchingStepImpl;
import daltetec.model.workflow.LinearStepImpl;
import daltetec.model.workflow.StepImpl;
import daltetec.model.workflow.WorkflowUtils;

public class User extends AbstractVersionedEntity implements IDeletable {

  private static final long serialVersionUID = -6072936051582826876L;
  
  /**
   * The only activities canOpen accepts; a batch whose current activity is outside this set cannot
   * be opened by this user.
   */
  private static final Set<String> CLIENT_ACTIVITIES;
  
  /**
   * Shared instance built with the field defaults: active, not deleted, empty strings and no
   * groups.
   */
  public static final User TESTUSER = new User();

  public static final String SYSTEM_AUTHENTICATOR = "SystemAuthenticator";
  public static final String CLIENT_COMPONENT_AUTHENTICATOR = "ClientComponentAuthenticator";
  public static final String CLIENT_COMPONENT_GROUP = "__ITClientComponents__";
  public static final String EXTERNAL_AUTHENTICATOR = "AuthenticationService";
  
  /**
   * Prefixes the name in getFullUserName unless it equals SYSTEM_AUTHENTICATOR; it may stay null,
   * and equalsWithUser treats two nulls as equal.
   */
  private String authenticator;
  /**
   * Transient, so standard Java deserialization leaves it null and a caller must set it again.
   */
  private transient AuthenticatorBase authenticatorMatcher = null;
  
  private String userName = "";
  private String password = "";
  private String name = "";
  private String description = "";
  private String email = "";
  private boolean active = true;
  private boolean deleted = false;
  
  /**
   * Every permission in this class is read from these groups; primaryGroup and licenseGroup are
   * not consulted by any check here.
   */
  private Set<Group> groups = new HashSet<Group>();
  protected LicenseGroup licenseGroup = null;
    
  protected Group primaryGroup = null;
  
  static {
    final Set<String> activities = new java.util.HashSet<String>(4);
    activities.add("com.miriria.batch.create");
    activities.add("com.miriria.scan");
    activities.add("com.miriria.index");
    // Wrapped as unmodifiable so no caller can widen the set of openable activities at runtime.
    CLIENT_ACTIVITIES = Collections.unmodifiableSet(activities);
  }

  public boolean hasGlobalPermission(final GlobalPermission globalPermission) {
    // A null group set means no permissions, not an error.
    if (this.getGroups() == null) {
      return false;
    }
    for (final Group group : this.getGroups()) {
      if (group.hasGlobalPermission(globalPermission)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns a set containing all object ids for which this user has a permission of type <tt>permClass</tt>.
   * 
   * If this user has a {@link AdminPermission}, the returned set will contain the object id 0.
   */
  @SuppressWarnings("unchecked")
  public <P extends ObjectPermission> Set<Long> getPermittedObjectIds(Class<P> permClass) {
    // Fails early with a clear message instead of matching every class against null.
    if (permClass == null) {
      throw new NullPointerException("null permClass");
    }
    final Set<Long> allowedObjectIds = new HashSet<Long>();

    // Admins skip the group scan, so callers must treat the id 0 as meaning every object rather
    // than look it up.
    if (this.isAdmin()) {
      // admin: only object id 0 is returned
      allowedObjectIds.add(0L);
      return allowedObjectIds;
    }
    for (final Group group : this.getGroups()) {
      for (final Permission permission : group.getPermissions()) {
        // Exact class equality, so a permission whose class is a subclass of permClass is not
        // counted; ids granted by several groups collapse into one set entry.
        if (permission.getClass().equals(permClass)) {
          allowedObjectIds.add(((ObjectPermission) permission).getObjectId());
        }
      }
    }
    return allowedObjectIds;
  }

  /**
   * Returns all object permissions of this user, mapped by their class.
   * 
   * The sets contain only the <em>object ids</em>, not the permissions itself.
   */
  @SuppressWarnings("unchecked")
  public Map<Class<? extends ObjectPermission>, Set<Long>> getAllObjectPermissions() {

    // Unlike getPermittedObjectIds there is no admin shortcut: an admin gets only what the groups
    // grant. For example, two groups each granting a permission of class X for object 5 give {X:
    // {5}}.
    final Map<Class<? extends ObjectPermission>, Set<Long>> objectIds = new HashMap<Class<? extends ObjectPermission>, Set<Long>>();
    for (final Group group : this.getGroups()) {
      for (final Permission permission : group.getPermissions()) {
        if (permission instanceof ObjectPermission) {
          final ObjectPermission objectPermission = (ObjectPermission) permission;
          // Keyed by the runtime class, so each concrete permission type gets its own id set,
          // created the first time that type appears.
          Set<Long> ids = objectIds.get(objectPermission.getClass());
          if (ids == null) {
            ids = new HashSet<Long>();
            objectIds.put(objectPermission.getClass(), ids);
          }
          ids.add(objectPermission.getObjectId());
        }
      }
    }
    return objectIds;
  }

  /**
   * Returns false for a null batch, and also when the workflow offers no reachable index step the
   * user may access.
   */
  public boolean canIndex(final Batch b, final boolean onlyThinclients) {
    // must also check workflow for permissions
      if (b != null) {
        final StepImpl currentStep = WorkflowUtils.getCurrentStep(b, false);
        // This test runs before the thin-client test, so a thin client may still index a batch in
        // a non-linear workflow when its current step is itself an index step.
        if (WorkflowUtils.isIndexStep(currentStep)) { // current step = index, return own permissions
          return this.hasAccessToStep(currentStep, b.getJob().getInstanceId());
        } else if (onlyThinclients && !(currentStep instanceof LinearStepImpl)) {
          return false; // not allowed to open non-linear batches
        } else if (currentStep instanceof LinearStepImpl) { // Check if next step is an index step
          // When no later linear step is an index step, nextStep is null and the method falls
          // through to false.
          final StepImpl nextStep = WorkflowUtils.findNextLinearIndexStep(b.getJob().getWorkflow(), (LinearStepImpl) currentStep);
          if (nextStep != null) {
            return this.hasAccessToStep(nextStep, b.getJob().getInstanceId());
          }
        }
        else if (currentStep instanceof BranchingStepImpl) { // branching workflow with several possible next steps.
          // a batch can be opened for index if there is at least one reachable step with an index activity.
          final BranchingStepImpl current = (BranchingStepImpl) currentStep;
          // Only steps reached directly from a branch are examined; an index step further down a
          // branch is not found.
          for (final BranchingStep.Branch branch : current.getBranches()) {
            if (WorkflowUtils.isIndexStep((StepImpl) branch.getStep())) {
              if (this.hasAccessToStep((StepImpl) branch.getStep(), b.getJob().getInstanceId())) {
                 return true;
              }
            }
          }
        }
      }
    
    return false;
  }

  /**
   * Each guard returns false at once, so the cheap checks on the batch state run before the group
   * lookups.
   */
  public boolean canOpen(final BatchInfo bw, final boolean allowLocked) {
    if (bw == null || bw.isNewBatch()) return false;
    if (bw.stepState == null) return false;
    if (!allowLocked && bw.isLocked()) return false;
    if (bw.activity == null) return false;
    if (!CLIENT_ACTIVITIES.contains(bw.activity)) return false;
    // Takes the job, activity and custom permission from the batch info, so the Batch and its
    // workflow are not needed here.
    if (!this.hasAccessToStep(bw.getJobInstanceId(), bw.activity, bw.getCurrentStepPermission())) return false;
    // A private batch of another user also needs the global permission for other users' private
    // batches; the creator passes without it.
    if (bw.isPrivat() && bw.getCreateUserId() != this.getId()) {
      if (!this.hasGlobalPermission(PrivateBatchesOfOthersPermission.INSTANCE)) return false;
    }
    return true;
  }

  public boolean hasAccessPermissions(AccessPermission... accessPerms) {
    if (this.getGroups() == null) {
      return false;
    }
    // Each group is asked about the whole array on its own, so this method never adds up
    // permissions held in different groups.
    for (final Group group : this.getGroups()) {
      if (group.hasAccessPermissions(accessPerms)) {
        return true;
      }
    }
    return false;
  }
  public boolean hasAccessToStep(StepImpl s, long jobInstanceId) {
    // Uses the step's activity and custom permission, so both overloads apply the same rules.
    return hasAccessToStep(jobInstanceId, s.getActivity(), s.getCustomPermission());
  }
  
  public boolean hasAccessToStep(long jobInstanceId, String activity, CustomPermission customPerm) {
    if (this.getGroups() == null) {
      return false;
    }
    
    // Computed once from the activity and reused for every group.
    ActivityPermission[] sufficientPerms = ActivityPermission.getSufficientPermissionsForActivity(activity);
    for (Group g : getGroups()) {
      if (g.hasAccessToStep(jobInstanceId, sufficientPerms, customPerm)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Checks if user has the permissions required for creating a new batch in the given
   * step on the given job.
   * 
   * @return true if user has necessary permissions, false if not.
   */
  public boolean canCreateBatch(StepImpl step, long jobInstanceId) {
    final Set<AccessPermission> requiredPermissions = Job.getRequiredPermissionsForBatchCreation(step, jobInstanceId);
    // The required set becomes an array so it goes through hasAccessPermissions, which judges each
    // group on its own.
    return this.hasAccessPermissions(requiredPermissions.toArray(new AccessPermission[requiredPermissions.size()]));
  }
  
  public boolean hasAccessToPrivateBatchesOfOtherUsers() {
    return hasGlobalPermission(PrivateBatchesOfOthersPermission.INSTANCE);
  }
  
  public boolean hasAccessToBatchManager() {
    return this.hasAccessPermissions(BatchManagerPermission.INSTANCE);
  }

  /**
   * Checks whether this (client) user has access to the batch manager
   * action for a specific job.
   * 
   * @param accessPermission
   * @param jobInstanceId
   * @return true if this user is an admin, or has the permission passed via
   * accessPermission and a job permission either for all jobs or for the job
   * specified in jobInstanceId.
   */
  public boolean hasAccessToBatchManagerActionForJob(AccessPermission accessPermission, long jobInstanceId) {
    if (this.isAdmin()) {
      return true;
    }
    // The action permission and the job permission are checked in separate calls, so they may come
    // from different groups.
    if (!this.hasAccessPermissions(accessPermission))
      return false;
    // Either all-jobs access or access to this job instance is enough, once the action permission
    // is held.
    if (this.hasAccessPermissions(JobPermission.INSTANCE_ALL_JOBS) || this.hasAccessPermissions(new JobPermission(jobInstanceId))) {
      return true;
    }
    return false;
  }
  
  public boolean isAdmin() {
    return this.hasGlobalPermission(AdminPermission.INSTANCE);
  }
  
  public boolean isUserAdministrator() {
    return this.hasGlobalPermission(AdminUsersPermission.INSTANCE);
  }
  
  public boolean isJobAdministrator() {
    return this.hasAccessPermissions(AdminJobsPermission.INSTANCE);
  }
  
  public boolean isGlobalJobAdministrator() {
    // Both permissions go in one call, so they are judged together for each group, unlike the
    // separate calls in hasAccessToBatchManagerActionForJob.
    return this.hasAccessPermissions(AdminJobsPermission.INSTANCE, JobPermission.INSTANCE_ALL_JOBS);
  }
  
  public boolean isJobAdministratorForJob(long jobInstanceId) {
    // Checks the admin-jobs permission together with the permission for the given job, in one call
    // for each group.
    return this.hasAccessPermissions(AdminJobsPermission.INSTANCE, new JobPermission(jobInstanceId));
  }
  
  /**
   * Checks whether the user may delete own batches.
   *
   */
  public boolean canDeleteOwnBatches() {
    return hasGlobalPermission(OwnBatchesPermission.INSTANCE);
  }

  public boolean canCreateAnnouncement(boolean global, boolean target) {
    // Each flag only counts with its matching permission: global=true, target=false with only the
    // group-announcement permission gives false.
    return ((global && hasGlobalPermission(CreateGlobalAnnouncementPermission.INSTANCE)) ||
            (target && hasGlobalPermission(CreateGroupAnnouncementPermission.INSTANCE)));
  }
  
  public boolean canDeleteAnnouncement(Announcement announcement) {
    // The global-announcement permission allows deleting any announcement, whatever its target
    // groups.
    if (hasGlobalPermission(CreateGlobalAnnouncementPermission.INSTANCE)) return true;
    if (hasGlobalPermission(CreateGroupAnnouncementPermission.INSTANCE)) {
      if (this.getGroups() == null) return false;
      // Group-level deleters must belong to every target group; an announcement with no target
      // groups passes, because containsAll of an empty collection is true.
      if (!this.getGroups().containsAll(announcement.getTargetGroups())) return false;
      return true;
    }
    return false;
  }
  
  public boolean canOverrideJobScanProfile() {
    return hasGlobalPermission(OverrideJobScanProfilePermission.INSTANCE);
  }
  
  public boolean canOverrideJobScanImageMode() {
    return hasGlobalPermission(OverrideJobScanImageModePermission.INSTANCE);
  }
  
  public boolean canOverrideJobScanPageMode() {
    return hasGlobalPermission(OverrideJobScanPageModePermission.INSTANCE);
  }
  
  public boolean canOverrideJobScanResolution() {
    return hasGlobalPermission(OverrideJobScanResolutionPermission.INSTANCE);
  }

  public boolean canWorkOffline() {
    return hasGlobalPermission(WorkOfflinePermission.INSTANCE);
  }
  
  public boolean canUseUnlicensedMode() {
    // Any one of the four roles is enough; isAdmin is checked first.
    return this.isAdmin() 
           || this.isUserAdministrator()
           || this.isJobAdministrator()
           || this.hasAccessToBatchManager();
  }

  /**
   * Static MD5 helper that encodes the input as ISO-8859-1 and returns the digest as lowercase
   * hex.
   */
  public static String md5(final String str) {
    try {
      final MessageDigest md = MessageDigest.getInstance("MD5");
      md.reset();
      md.update(str.getBytes("ISO-8859-1"));
      final byte[] digest = md.digest();
      final StringBuffer password = new StringBuffer();
      for (int i = 0; i < digest.length; ++i) {
        // Each byte is masked to 0..255 and written without padding, so a byte below 16 adds a
        // single hex digit and the result length can vary.
        password.append(Integer.toHexString(0xFF & digest[i]));
      }
      return password.toString();
    } catch (final Exception ex) {
      ex.printStackTrace();
      return str;
    }
  }
  
  @Override
  public String toString() {
    final String fullname = this.getName();
    // A null or empty display name gives just the user name; otherwise the form is "userName
    // (name)".
    if (fullname == null || fullname.isEmpty()) {
      return this.getUserName();
    }
    return this.getUserName() + " (" + fullname + ")";
  }
  
  
  
  @Override
  public User clone() {
    // The copy gets a new HashSet, so adding or removing groups on one side does not change the
    // other; the Group objects themselves are shared.
    User clone = (User) super.clone();
    clone.groups = new HashSet<Group>(this.groups);
    return clone;
  }

  @Override
  public User backup() {
    // Like clone, the group set is copied so that changes to the live user's memberships do not
    // alter the backup.
    User backup = (User) super.backup();
    backup.groups = new HashSet<Group>(this.groups);
    return backup;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  @Override
  public boolean isDeleted() {
    return deleted;
  }

  @Override
  public void setDeleted(boolean deleted) {
    this.deleted = deleted;
  }

  public String getUserName() {
    return userName;
  }
  
  public void setUserName(String userName) {
    this.userName = userName;
  }
  
  private String getUserNameLower() {
    // Null-safe lowercase copy of userName, using the default locale because toLowerCase() is
    // called with no arguments.
    return userName != null ? userName.toLowerCase() : null;
  }
  
  private void setUserNameLower(String name) {
    // intentionally empty, the value is derived from userName
  }

  public String getFullUserName() {
    // System users keep the plain name; any other authenticator gives "authenticator/userName",
    // and a null authenticator gives "null/userName" through string concatenation.
    if (SYSTEM_AUTHENTICATOR.equals(this.authenticator)) {
      return userName;
    }
    return authenticator + "/" + userName;
  }
  
  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getEmail() {
    return email;
  }
  public void setEmail(String email) {
    this.email = email;
  }

  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }
  public void setDescription(String description) {
    this.description = description;
  }
  
  
    
  public Set<Group> getGroups() {
    return groups;
  } 
  public void setGroups(Set<Group> groups) {
    // Keeps the caller's set itself, so later changes to that set show up in every permission
    // check.
    this.groups = groups;
  }
  
  public boolean isMemberOfGroup(Group grp) {
    // Relies on Group equality and fails with an exception if the group set was set to null.
    return groups.contains(grp);
  }
  
  public LicenseGroup getLicenseGroup() {
    return licenseGroup;
  }
  public void setLicenseGroup(LicenseGroup licenseGroup) {
    this.licenseGroup = licenseGroup;
}
  
  
  
  public Group getPrimaryGroup() {
    return primaryGroup;
  }
  
  public void setPrimaryGroup(Group primaryGroup) {
    this.primaryGroup = primaryGroup;
  }

  public String getAuthenticator() {
    return authenticator;
  }
  public void setAuthenticator(String authenticator) {
    this.authenticator = authenticator;
  }

  public AuthenticatorBase getAuthenticatorMatcher() {
    return authenticatorMatcher;
  }
  public void setAuthenticatorMatcher(AuthenticatorBase authenticatorMatcher) {
    this.authenticatorMatcher = authenticatorMatcher;
  }
  

  /**
   * Compares every field this class declares, null-safely and including the password and the
   * transient matcher; fields from the superclass are not compared.
   */
  public boolean equalsWithUser(User o) {    
    if (o == null) return false;
    if (this.authenticator == null) {
      if (o.authenticator != null) return false;
    } else {
      if (!this.authenticator.equals(o.authenticator)) return false;
    }
    if (this.authenticatorMatcher == null) {
      if (o.authenticatorMatcher != null) return false;
    } else {
      if (!this.authenticatorMatcher.equals(o.authenticatorMatcher)) return false;
    }    
    if (this.userName == null) {
      if (o.userName != null) return false;
    } else {
      if (!this.userName.equals(o.userName)) return false;
    }
    if (this.password == null) {
      if (o.password != null) return false;
    } else {
      if (!this.password.equals(o.password)) return false;
    }
    if (this.name == null) {
      if (o.name != null) return false;
    } else {
      if (!this.name.equals(o.name)) return false;
    }
    if (this.description == null) {
      if (o.description != null) return false;
    } else {
      if (!this.description.equals(o.description)) return false;
    }
    if ( this.email == null) {
      if (o.email != null) return false;
    } else {
      if (!this.email.equals(o.email)) return false;
    }
    if (this.active != o.active) return false;
    if (this.deleted != o.deleted) return false;
    
    // Identical references, including both null, count as equal; otherwise the set's own equals
    // decides, and a null on this side only is unequal.
    if (this.groups == o.groups) {
    } else {
      if (this.groups == null)  return false;
      if (!this.groups.equals(o.groups)) {
        return false;
      }
    }    
    if (this.licenseGroup == o.licenseGroup) {
    } else {
      if (this.licenseGroup == null)  return false;
      if (!this.licenseGroup.equals(o.licenseGroup)) {
        return false;
      }
    }
    // primaryGroup is compared last, so its result becomes the overall result once every earlier
    // field has matched.
    if (this.primaryGroup == o.primaryGroup) {
      return true;
    } else {
      if (this.primaryGroup == null)  return false;
      return this.primaryGroup.equals(o.primaryGroup);
    }  
  }
}
