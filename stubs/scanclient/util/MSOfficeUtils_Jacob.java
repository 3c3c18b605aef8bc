// Stand-in: replaces the Jacob (Java-COM bridge) path that drives a locally installed Microsoft
// Office through COM automation on Windows. Neither COM nor Office can be had here, so the bridge
// reports itself as not initialised and every file goes to the other decrypters.
package scanclient.util;

import java.io.File;

public class MSOfficeUtils_Jacob {

    public static boolean isJacobInitiliazed() {
        return false;
    }

    public static boolean canFileBeDecrypted(File file, String origFileName) {
        return false;
    }

    public static void decryptMSOfficeFile(File encryptedFile, String origFileName, File resultDecFile, byte[] password)
            throws UnsupportedEncryptionException {
        throw new UnsupportedEncryptionException("Office automation (COM) is not available to decrypt " + origFileName);
    }
}
