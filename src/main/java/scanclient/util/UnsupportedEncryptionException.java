package scanclient.util;

/**
 * The file is encrypted in a way (or is of a type) that cannot be decrypted.
 */
public class UnsupportedEncryptionException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnsupportedEncryptionException(String message) {
        super(message);
    }
}
