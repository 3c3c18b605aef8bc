/*
 * Global permission described as creating group announcements, reached through the shared INSTANCE
 * because only this package can call the constructor.
 */
package scanclient.model.auth.perm;

public class CreateGroupAnnouncementPermission extends GlobalPermission {

    public static final CreateGroupAnnouncementPermission INSTANCE = new CreateGroupAnnouncementPermission();

    CreateGroupAnnouncementPermission() {
        // Permission.toString turns this into translation key create_group_announcements.
        setDescription("Create group announcements");
    }
}
