/*
 * Base for permissions bound to one numeric object ID. The ID is appended to the inherited
 * identifier and folded into hashing and equality. The objectDeleted flag is carried alongside the
 * ID but plays no part in identity.
 */
package scanclient.model.auth.perm;

public abstract class ObjectPermission extends AccessPermission {

    private static final long serialVersionUID = -985924604155792796L;

    protected long objectId;
    protected boolean objectDeleted = false;

    ObjectPermission() {
    }

    protected ObjectPermission(long objectId) {
        this.objectId = objectId;
    }

    public long getObjectId() {
        return objectId;
    }

    private void setObjectId(long objectId) {
        this.objectId = objectId;
    }

    public boolean isObjectDeleted() {
        return objectDeleted;
    }

    public void setObjectDeleted(boolean objectDeleted) {
        this.objectDeleted = objectDeleted;
    }

    @Override
    public String getId() {
        return super.getId() + objectId;
    }

    @Override
    public int hashCode() {
        // Two instances of the same class with the same ID produce the same sum, matching equals.
        return super.hashCode() + Long.hashCode(objectId);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        // Exact class match, so two different subclasses never compare equal even with the same
        // object ID.
        if (!this.getClass().equals(o.getClass()))
            return false;
        if (this.objectId != ((ObjectPermission) o).objectId)
            return false;
        return true;
    }
}
