package scanclient.model.auth;

import java.util.Set;

public class AuthUtils {

  private AuthUtils() {
  }

  /**
   * Removes the groups marked as deleted from the given set.
   */
  public static void removeDeletedGroups(Set<Group> groups) {
    groups.removeIf(Group::isDeleted);
  }
}
