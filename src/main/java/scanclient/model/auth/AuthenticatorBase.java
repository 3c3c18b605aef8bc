package scanclient.model.auth;

/**
 * Base of the authenticators that check a user's credentials (User.authenticatorMatcher). Two
 * authenticators are equal when they are of the same class and have the same name.
 */
public abstract class AuthenticatorBase {

  private final String name;

  protected AuthenticatorBase(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this)
      return true;
    if (o == null || o.getClass() != getClass())
      return false;
    return java.util.Objects.equals(name, ((AuthenticatorBase) o).name);
  }

  @Override
  public int hashCode() {
    return getClass().hashCode() * 31 + (name != null ? name.hashCode() : 0);
  }
}
