/*
 * Exposes a User as a read-only IUser. Each getter reads from the wrapped user on every call, so
 * later changes to that user show through this view.
 */
package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.IUser;

import scanclient.model.auth.User;

/**
 * Read-only view of a user.
 */
public class TCUser extends TCObject<User> implements IUser {

    private final User user;

    TCUser(User user, TCContext ctx) {
        super(ctx);
        this.user = user;
    }

    @Override
    public User getWrappedObject() {
        return user;
    }

    public String getUserName() {
        return user.getUserName();
    }

    public String getName() {
        return user.getName();
    }
}
