/*
 * Defines user-named permissions whose ID is the inherited ID followed by a UUID part. The name is
 * stored as the description, and the UUID part is generated on first read when none was set.
 * createFromId rebuilds an instance from a full ID by stripping the inherited prefix in setId.
 * Hashing and equality both go through getId, so two instances match only when their UUID parts
 * agree.
 */
package scanclient.model.auth.perm;

import scanclient.model.UuidUtil;

public class CustomPermission extends AccessPermission {

    private static final long serialVersionUID = 1442102579227678778L;
    /**
     * The fixed UUID part "0" gives this shared instance the same ID on every run instead of a
     * random one.
     */
    public static final CustomPermission INSTANCE_ALL_STEPS = new CustomPermission("All_Steps", "0");
    private String uuidPart;

    public CustomPermission() {
        uuidPart = null;
    }

    public CustomPermission(String name) {
        this(name, UuidUtil.generateUuid());
    }

    private CustomPermission(String name, String uuidPart) {
        this.setDescription(name);
        this.setUuidPart(uuidPart);
    }

    public static CustomPermission createFromId(String id) {
        CustomPermission perm = new CustomPermission();
        perm.setId(id);
        return perm;
    }

    public String getUuidPart() {
        // An instance from the no-argument constructor gets a random UUID part here on first
        // access, and later calls return that same value.
        if (uuidPart == null)
            uuidPart = UuidUtil.generateUuid();
        return uuidPart;
    }

    public void setUuidPart(String uuidPart) {
        this.uuidPart = uuidPart;
    }

    public String getName() {
        return this.getDescription();
    }

    public void setName(String name) {
        this.setDescription(name);
    }

    @Override
    public String getId() {
        return super.getId() + getUuidPart();
    }

    /*
     * For CustomPermission, set method stores the final UUID part in uuidPart. Called by
     * CustomPermission#createFromId
     */
    @Override
    protected void setId(String id) {
        // Only the prefix length is used, not its content. For example, if the inherited ID is P
        // and id is P + "abc", uuidPart becomes "abc". An id shorter than P throws
        // StringIndexOutOfBoundsException.
        setUuidPart(id.substring(super.getId().length()));
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (this.getClass() != o.getClass()) {
            return false;
        }
        final CustomPermission other = (CustomPermission) o;
        // Equal names do not matter here; two permissions with the same description but different
        // UUID parts are unequal.
        return this.getId().equals(other.getId());
    }

    @Override
    public String toString() {
        if (displayString != null) {
            return displayString;
        }
        return getDescription();
    }
}
