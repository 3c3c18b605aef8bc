package daltetec.util.box;

import java.io.Serializable;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * Values shared by the Box release destination and its setup panel: where to upload, what to do
 * when the file exists, and the text form of the key pair kept in the PrivateKey parameter.
 */
public class BoxReleaseConst {

    /** How the upload target is given: a folder path from the root, a folder ID or a file ID. */
    public enum SaveToType {
        FOLDERPATH, FOLDER_ID, FILE_ID
    }

    /**
     * Upload target, stored as XML in the UploadToConfig parameter. The path and the IDs may hold
     * ${...} expressions; an empty folder path means the root folder.
     */
    public static class SaveToConfig implements Serializable {
        private static final long serialVersionUID = 1L;

        public SaveToType type;
        public String folderPath;
        public String folderId;
        public String fileId;

        public SaveToConfig(SaveToType type, String folderPath, String folderId, String fileId) {
            this.type = type;
            this.folderPath = folderPath;
            this.folderId = folderId;
            this.fileId = fileId;
        }
    }

    /** What happens when a file with the same name already exists in the target folder. */
    public enum ConflictAction {
        NEW_VERSION("Upload the file as a new version of the existing file."),
        RENAME("Upload the file under a new name (name__1.ext, name__2.ext ...), keeping the existing file."),
        REPLACE("Replace the existing file: the new file is uploaded and given the metadata first, then the existing file is deleted."),
        ERROR_AND_FAIL("Do not upload the file and fail the export with an error."),
        SKIP_AND_LOG("Do not upload the file, log it and continue the export.");

        private final String description;

        ConflictAction(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    public static final ConflictAction DEFAULT_PARAM_CONFLICT_ACTION = ConflictAction.RENAME;

    public static final SaveToConfig DEFAULT_PARAM_UPLOAD_TO_CONFIG = new SaveToConfig(SaveToType.FOLDERPATH, "", "", "");

    private static final String KEY_DELIM = ":";

    /**
     * Text form of a key pair: algorithm, PKCS#8 private key and X.509 public key (both Base64),
     * separated by colons.
     */
    public static String encodeKeys(PrivateKey privateKey, PublicKey publicKey) {
        Base64.Encoder enc = Base64.getEncoder();
        return privateKey.getAlgorithm() + KEY_DELIM + enc.encodeToString(privateKey.getEncoded())
                + KEY_DELIM + enc.encodeToString(publicKey.getEncoded());
    }

    /**
     * Reverse of encodeKeys: [0] the private key, [1] the public key.
     *
     * @throws IllegalArgumentException if the text is not an encoded key pair
     */
    public static Key[] decodeKeys(String encoded) {
        String[] parts = encoded.split(KEY_DELIM);
        if (parts.length != 3) {
            throw new IllegalArgumentException("Not an encoded key pair");
        }
        try {
            Base64.Decoder dec = Base64.getDecoder();
            KeyFactory kf = KeyFactory.getInstance(parts[0]);
            return new Key[] {
                kf.generatePrivate(new PKCS8EncodedKeySpec(dec.decode(parts[1]))),
                kf.generatePublic(new X509EncodedKeySpec(dec.decode(parts[2])))
            };
        } catch (Exception ex) {
            throw new IllegalArgumentException("Failed to decode the key pair: " + ex.getMessage(), ex);
        }
    }
}
