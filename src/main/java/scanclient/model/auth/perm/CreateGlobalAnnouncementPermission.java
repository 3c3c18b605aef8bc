/*
 * Global permission described as creating global announcements; other code reaches it through the
 * shared INSTANCE, since the constructor is package-private.
 */
package scanclient.model.auth.perm;

public class CreateGlobalAnnouncementPermission extends GlobalPermission {

    public static final CreateGlobalAnnouncementPermission INSTANCE = new CreateGlobalAnnouncementPermission();

    CreateGlobalAnnouncementPermission() {
        // Permission.toString turns this into translation key create_global_announcements.
        setDescription("Create global announcements");
    }
}
