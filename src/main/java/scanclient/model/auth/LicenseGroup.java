package scanclient.model.auth;

import scanclient.model.AbstractUuidEntity;

/**
 * Licence group a user is counted in; maxUsers is the number of users the licence allows in it.
 */
public class LicenseGroup extends AbstractUuidEntity {

  private static final long serialVersionUID = -2297153452466000173L;

  private String name = "";
  private String description = "";
  private int maxUsers = 0;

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

  public int getMaxUsers() {
    return maxUsers;
  }

  public void setMaxUsers(int maxUsers) {
    this.maxUsers = maxUsers;
  }

  @Override
  public String toString() {
    return name;
  }
}
