package scanclient.clientcomp;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.util.MD5Checksum;
import scanclient.util.StringUtils;

/**
 * Class with methods providing additional security for client component operations.
 */
public final class ClientComponentSecurity {
    
    private final static Logger logger = LogManager.getLogger(ClientComponentSecurity.class);
    
    private static final String CLIENT_COMPONENT_GENERIC_SALT;
    
    private static final String CLIENT_COMPONENT_CREATE_PASSWORD_SALT;
    
    private static final String[] strings;
    
    /**
     * Generate a one-way hash from a specified input string to be used by the client component
     * to communicate with the main application/server.
     * @param s String value from which to generate the hash.
     * @return Generated hash
     */
    public static String generateHash(String s) {
        return MD5Checksum.getSHA256ChecksumStringUTF8(strings[1] + s);
    }
    
    public static String generateClientComponentCreatePasswordHash(String s) {
        return MD5Checksum.getSHA256ChecksumStringUTF8(strings[5] + s);
    }
    
    /**
     * Check that the specified hash was correctly generated from the specified string value,
     * using the <code>generateHash()</code> method.
     * Verify that the specified timestamp is in the allowed time frame.
     * @param s String on which the hash calculation is based
     * @param ts Timestamp of the request
     * @param hash Hash that was received and should be verified
     * @param maxAllowedTimeDifferenceSeconds Maximum number of seconds between the specified timestamp and the current system time.
     * @return Indication if the hash was correct and the timestamp is acceptable
     */
    public static boolean verifyHashAndTimestamp(String s, String ts, String hash, long maxAllowedTimeDifferenceSeconds) {
        String generatedHash = generateHash(s);
        logger.trace(String.format(strings[0], s, ts, hash, generatedHash));
        // first check the hash
        if (!generatedHash.equals(hash)) {
            logger.warn(strings[2]);
            return false;
        }
        // optionally check the timestamp
        if (!StringUtils.nullOrEmpty(ts) && maxAllowedTimeDifferenceSeconds > 0) {
            long timestamp = Long.parseLong(ts);
            long actTimeDiff = Math.abs(System.currentTimeMillis() - timestamp) / 1000;
            if (actTimeDiff > maxAllowedTimeDifferenceSeconds) {
                logger.warn(strings[3], actTimeDiff, maxAllowedTimeDifferenceSeconds);
                return false;
            }
        }
        return true;
    }
    
    static {
        String[] decodedStrings = new String[7];
        int decodedCount = unpack("", 96, decodedStrings, 0);
        unpack("", 108, decodedStrings, decodedCount);
        strings = decodedStrings;
        CLIENT_COMPONENT_CREATE_PASSWORD_SALT = strings[4];
        CLIENT_COMPONENT_GENERIC_SALT = strings[6];
    }
    
    /**
     * Decodes the length-prefixed chunks of a packed string into the target array,
     * starting at the specified index.
     * @return Index following the last decoded string
     */
    private static int unpack(String packed, int seed, String[] target, int index) {
        int length = packed.length();
        int chunkLength = ')';
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 71;
                        break;
                    case 1:
                        mask = 60;
                        break;
                    case 2:
                        mask = 4;
                        break;
                    case 3:
                        mask = 74;
                        break;
                    case 4:
                        mask = 34;
                        break;
                    case 5:
                        mask = 124;
                        break;
                    default:
                        mask = 120;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (seed ^ mask));
            }
            target[index++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= length) {
                return index;
            }
            // the next character holds the length of the following chunk
            chunkLength = packed.charAt(pos);
        }
    }
}
