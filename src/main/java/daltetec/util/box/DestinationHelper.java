/*
 * Defines the Box export destination as a ReleaseDestination with a fixed parameter list. The four
 * createParam methods build the parameters with shared defaults, so the full definition and code
 * that appends them to an existing configuration get identical keys and defaults.
 */
package daltetec.util.box;

import java.util.Arrays;

import scanclient.util.ObjUtils;

import daltetec.model.release.ReleaseDestination;
import daltetec.model.release.ReleaseParam;

/**
 * Definition of the Box release destination and of its parameters that were added later (older
 * configurations lack them, so the setup panel appends them with these defaults).
 */
public class DestinationHelper {

    /**
     * Kept as strings rather than class literals, so this class compiles without referring to the
     * handler or the panel.
     */
    public static final String HANDLER_CLASS_NAME = "scanserver.released.dests.BoxRelease";
    public static final String CONFIGURATION_HELPER_CLASS_NAME = "daltetec.util.box.ReleaseToBoxSetupPanel";

    /**
     * The "Box Export" destination: active, available, not deletable. The credentials and the
     * thread count are destination parameters; the client secret and the key pair are passwords.
     */
    public static ReleaseDestination createBoxReleaseDestination() {
        ReleaseDestination rd = new ReleaseDestination("Box Export", HANDLER_CLASS_NAME);
        rd.setActive(true);
        rd.setAvailable(true);
        rd.setCanDelete(false);
        rd.setDeleted(false);
        rd.setConfigurationHelperClass(CONFIGURATION_HELPER_CLASS_NAME);
        rd.setDescription("Export to Box");
        // Defaults are text: "1" thread, "false" for flags, empty for credentials. In the
        // seven-argument ReleaseParam form, the third boolean is true only for ClientSecret and
        // PrivateKey, the two the Javadoc calls passwords.
        rd.setParameters(Arrays.asList(
                new ReleaseParam("BoxThreads", "Threads", "1", true, true, false, false),
                new ReleaseParam("EnterpriseId", "Enterprise ID", "", true, true, false, false),
                new ReleaseParam("ClientId", "Client ID", "", true, true, false, false),
                new ReleaseParam("ClientSecret", "Client secret", "", true, true, true, false),
                new ReleaseParam("KeyId", "Public key ID", "", true, true, false, false),
                new ReleaseParam("PrivateKey", "Private key", "", true, true, true, false),
                new ReleaseParam("AppUser", "App user", "", true, false),
                createParamUploadToConfig(),
                new ReleaseParam("DocMappings", "Document metadata", "", false, false),
                createParamFolderIdxMappings(),
                new ReleaseParam("DeleteDocImages", "Delete document images", "false", true, false),
                createParamConflictAction(),
                createParamSharedLinkUrl()));
        return rd;
    }

    public static ReleaseParam createParamConflictAction() {
        // The key is spelled "ConfliectAction", and lookups must use that exact spelling. Its
        // value is the objToXml form of RENAME, not the bare enum name.
        return new ReleaseParam("ConfliectAction", "Conflict action", ObjUtils.objToXml(BoxReleaseConst.DEFAULT_PARAM_CONFLICT_ACTION), true, false);
    }

    public static ReleaseParam createParamSharedLinkUrl() {
        // Off by default; the value is the text "false", as for DeleteDocImages.
        return new ReleaseParam("CreateSharedLinkUrl", "Create shared link", "false", false, false);
    }

    public static ReleaseParam createParamFolderIdxMappings() {
        // Empty by default, so no folder metadata is mapped until one is configured.
        return new ReleaseParam("FolderIndexingMappings", "Folder metadata", "", false, false);
    }

    public static ReleaseParam createParamUploadToConfig() {
        // Default target is the folder path "" (the root folder, per SaveToConfig) with empty IDs,
        // stored as XML text.
        return new ReleaseParam("UploadToConfig", "Upload to", ObjUtils.objToXml(BoxReleaseConst.DEFAULT_PARAM_UPLOAD_TO_CONFIG), true, false);
    }
}
