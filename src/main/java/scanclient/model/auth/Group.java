package scanclient.model.auth;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import scanclient.model.AbstractVersionedEntity;
import scanclient.model.IDeletable;
import scanclient.model.auth.perm.AccessPermission;
import scanclient.model.auth.perm.ActivityPermission;
import scanclient.model.auth.perm.CustomPermission;
import scanclient.model.auth.perm.GlobalPermission;
import scanclient.model.auth.perm.JobPermission;
import scanclient.model.auth.perm.Permission;

/**
 * A group of users and the permissions granted to its members. A permission counts as held when
 * the group has it or one of the permissions that imply it (Permission.impliedBy, e.g. the admin
 * permission or the all-jobs permission). The all-steps custom permission covers every step.
 */
public class Group extends AbstractVersionedEntity implements IDeletable {

  private static final long serialVersionUID = 4514420467180384407L;

  private String name = "";
  private String description = "";
  private boolean deleted = false;
  private Set<Permission> permissions = new HashSet<Permission>();

  public Group() {
  }

  public Group(String name) {
    this.name = name;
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

  @Override
  public boolean isDeleted() {
    return deleted;
  }

  @Override
  public void setDeleted(boolean deleted) {
    this.deleted = deleted;
  }

  public Collection<Permission> getPermissions() {
    return permissions;
  }

  public void setPermissions(Set<Permission> permissions) {
    this.permissions = permissions;
  }

  public void addPermission(Permission permission) {
    permissions.add(permission);
  }

  public void removePermission(Permission permission) {
    permissions.remove(permission);
  }

  /**
   * A null permission asks for nothing and is always held.
   */
  public boolean hasPermission(Permission perm) {
    if (perm == null)
      return true;
    if (permissions == null)
      return false;
    if (permissions.contains(perm))
      return true;
    for (Permission p : perm.impliedBy()) {
      if (permissions.contains(p))
        return true;
    }
    // the all-steps permission stands for every custom (step) permission
    return perm instanceof CustomPermission && permissions.contains(CustomPermission.INSTANCE_ALL_STEPS);
  }

  public boolean hasGlobalPermission(GlobalPermission globalPermission) {
    return hasPermission(globalPermission);
  }

  /**
   * True when the group holds every one of the given permissions.
   */
  public boolean hasAccessPermissions(AccessPermission... accessPerms) {
    for (AccessPermission perm : accessPerms) {
      if (!hasPermission(perm))
        return false;
    }
    return true;
  }

  /**
   * Access to a step of a job needs the job permission, one of the sufficient activity
   * permissions (none asked for when null or empty) and the step's custom permission.
   */
  public boolean hasAccessToStep(long jobInstanceId, ActivityPermission[] sufficientPerms, CustomPermission customPerm) {
    if (!hasPermission(new JobPermission(jobInstanceId)))
      return false;
    if (sufficientPerms != null && sufficientPerms.length > 0) {
      boolean activityAllowed = false;
      for (ActivityPermission perm : sufficientPerms) {
        if (hasPermission(perm)) {
          activityAllowed = true;
          break;
        }
      }
      if (!activityAllowed)
        return false;
    }
    return hasPermission(customPerm);
  }

  @Override
  public Group clone() {
    Group clone = (Group) super.clone();
    clone.permissions = new HashSet<Permission>(permissions);
    return clone;
  }

  @Override
  public Group backup() {
    Group backup = (Group) super.backup();
    backup.permissions = new HashSet<Permission>(permissions);
    return backup;
  }

  @Override
  public String toString() {
    return name;
  }
}
