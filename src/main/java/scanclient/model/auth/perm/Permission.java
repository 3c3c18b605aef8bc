package scanclient.model.auth.perm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import scanclient.model.UuidEntity;
import scanclient.util.translate.Translator;

/**
 * By default a permission is identified by its class alone. Subclasses add fields to identity by
 * overriding hashCode, equals and getId together.
 */
public abstract class Permission implements UuidEntity, Serializable {

    private static final long serialVersionUID = 5015756928325377099L;

    private String description;

    /**
     * When set, replaces description as the text shown and translated.
     */
    protected String displayString = null;

    /** Translation object. Used when displaying a permission to the end user */
    public static Translator translator = null;

    Permission() {
    }

    protected Permission(String description) {
        this.description = description;
    }

    /**
     * By default the hash code of the class. Classes representing object-specific permissions
     * must override.
     */
    @Override
    public int hashCode() {
        // All instances of a class share one hash, matching the class-only equals.
        return getClass().hashCode();
    }

    /**
     * By default, snoop around to determine if they are of the same class. Permissions representing
     * object-specific permissions should override and check background attributes.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;

        // Exact class match rather than instanceof, so a subclass instance never equals its
        // parent.
        return this.getClass().equals(o.getClass());
    }

    /**
     * By default, look up in translator.
     */
    @Override
    public String toString() {
        // This local shadows the field. An empty string is returned when neither text is set.
        String displayString = this.displayString != null ? this.displayString : description;
        if (displayString == null)
            return "";

        if (translator != null) {
            // Key is lowercased with spaces turned to underscores, e.g. "Batch Manager-Delete"
            // gives "batch_manager-delete", looked up in "Permissions".
            String trans = translator.getTransMsg(displayString.toLowerCase().replace(' ', '_'), "Permissions");
            if (!trans.equals(Translator.NOT_FOUND))
                return trans;
        }

        return displayString;
    }

    /**
     * Obtain the set of permissions which imply this one. By default, this is just the
     * AdminPermission (superuser).
     *
     * @return A set of permissions which imply this permission.
     */
    public Set<? extends Permission> impliedBy() {
        // A new mutable set is built on each call, so subclasses can copy it and add entries.
        return new HashSet<>(Arrays.asList(AdminPermission.INSTANCE));
    }

    /**
     * Obtain a unique identifier for the permission. By default, the simple class name.
     *
     * @return An ID representing this object.
     */
    public String getId() {
        // Simple name only, so same-named classes in different packages would share an id.
        return this.getClass().getSimpleName();
    }

    /**
     * Sets the ID given a string. Not used at all in the base class.
     */
    protected void setId(String id) {
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplayString(String displayString) {
        this.displayString = displayString;
    }

    /**
     * Obtain the UUID for the object. Needed to implement UuidEntity. Just use the ID.
     */
    @Override
    public String getUuid() {
        // The uuid always equals the id, so any change to getId changes the entity's identity too.
        return this.getId();
    }

    /**
     * Shallow copy of the permission.
     */
    @Override
    public Permission clone() {
        try {
            // Shallow: field values are copied by reference.
            return (Permission) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Returns a list of the built-in permissions.
     *
     * @return A list of permissions.
     */
    public static List<Permission> getAllPermissions() {
        // A new list is built on each call. It holds only shared instances, including all-jobs and
        // all-steps, and no specific job, activity or custom permissions.
        List<Permission> ret = new ArrayList<Permission>();
        ret.add(AdminPermission.INSTANCE);
        ret.add(CreateBatchPermission.INSTANCE);
        ret.add(ScanPermission.INSTANCE);
        ret.add(IndexPermission.INSTANCE);
        ret.add(BatchManagerPermission.INSTANCE);
        ret.add(BatchManagerDeletePermission.INSTANCE);
        ret.add(BatchManagerCopyPermission.INSTANCE);
        ret.add(BatchManagerChangeModePermission.INSTANCE);
        ret.add(BatchManagerChangePriorityPermission.INSTANCE);
        ret.add(BatchManagerChangePropertiesPermission.INSTANCE);
        ret.add(BatchManagerChangeStepPermission.INSTANCE);
        ret.add(BatchManagerChangePrivacyPermission.INSTANCE);
        ret.add(BatchManagerPromotePermission.INSTANCE);
        ret.add(PrivateBatchesOfOthersPermission.INSTANCE);
        ret.add(OwnBatchesPermission.INSTANCE);
        ret.add(CreateGlobalAnnouncementPermission.INSTANCE);
        ret.add(CreateGroupAnnouncementPermission.INSTANCE);
        ret.add(OverrideJobScanProfilePermission.INSTANCE);
        ret.add(OverrideJobScanImageModePermission.INSTANCE);
        ret.add(OverrideJobScanPageModePermission.INSTANCE);
        ret.add(OverrideJobScanResolutionPermission.INSTANCE);
        ret.add(AdminUsersPermission.INSTANCE);
        ret.add(AdminJobsPermission.INSTANCE);
        ret.add(WorkOfflinePermission.INSTANCE);
        ret.add(JobPermission.INSTANCE_ALL_JOBS);
        ret.add(CustomPermission.INSTANCE_ALL_STEPS);
        return ret;
    }

}
