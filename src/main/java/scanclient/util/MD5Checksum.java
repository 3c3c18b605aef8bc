/*
 * Computes MD5 or SHA-256 digests and returns them as lower-case hex text. The file overload opens
 * the file and hands the stream to the stream overload, which calls the salted overload with a
 * null salt. All of them get their digest from digest() and format it with toHex().
 */
package scanclient.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checksums as lower-case hex text. Read errors are thrown as UncheckedIOException.
 */
public class MD5Checksum {

    private MD5Checksum() {
    }

    public static String getMD5Checksum(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return getMD5Checksum(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads the stream to its end; the caller closes it.
     */
    public static String getMD5Checksum(InputStream in) {
        return getMD5Checksum(in, null);
    }

    /**
     * MD5 of the stream's bytes followed by the UTF-8 bytes of salt (none when salt is null).
     */
    public static String getMD5Checksum(InputStream in, String salt) {
        MessageDigest md = digest("MD5");
        byte[] buf = new byte[8192];
        try {
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buf)) > 0)
                md.update(buf, 0, n);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The salt is hashed after the content, so the result is the MD5 of the content bytes
        // followed by the salt bytes.
        if (salt != null)
            md.update(salt.getBytes(StandardCharsets.UTF_8));
        return toHex(md.digest());
    }

    public static String getMD5ChecksumStringUTF8(String s) {
        return toHex(digest("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    public static String getSHA256ChecksumStringUTF8(String s) {
        return toHex(digest("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    private static MessageDigest digest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5 and SHA-256, so this path is not expected
            // in practice.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes)
            sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
