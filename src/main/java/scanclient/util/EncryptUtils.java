/*
 * Encrypts and decrypts bytes and strings with a password-based cipher whose key comes from
 * MasterPassword.get() and whose algorithm names come from the ENCODED_STRINGS table built once at
 * class load. encryptBytes and decryptBytes each build a new key factory, key and cipher per call.
 * The string methods wrap them with Base64 text and the platform default charset.
 */
package scanclient.util;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import daltetec.security.MasterPassword;

public class EncryptUtils
{
    /**
     * Three entries filled by the static block: main prints index 0, encryptBytes uses index 2 as
     * its algorithm name and decryptBytes uses index 1.
     */
    private static final String[] ENCODED_STRINGS;

    // Strings are stored obfuscated: each part is prefixed by its length and XOR-masked
    static
    {
        String[] decoded = new String[3];
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        // The first part has no length prefix and uses this initial length; the pos++ at the top
        // of the loop steps over each later prefix character.
        char partLength = '\u001e';
        int pos = -1;
        while (true)
        {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            for (int j = 0; j < chars.length; j++)
            {
                int mask;
                switch (j % 7)
                {
                case 0:
                    mask = 92;
                    break;
                case 1:
                    mask = 64;
                    break;
                case 2:
                    mask = 127;
                    break;
                case 3:
                    mask = 46;
                    break;
                case 4:
                    mask = 119;
                    break;
                case 5:
                    mask = 76;
                    break;
                default:
                    mask = 63;
                    break;
                }
                // The mask for position j is 102 XORed with the j % 7 table entry; applying the
                // same XOR again restores the stored character.
                chars[j] = (char) (chars[j] ^ (102 ^ mask));
            }
            decoded[index++] = new String(chars).intern();
            // The loop ends once pos reaches the end of packed; a fourth part would overflow the
            // three-slot array.
            if ((pos += partLength) < packedLength)
            {
                partLength = packed.charAt(pos);
            }
            else
            {
                break;
            }
        }
        ENCODED_STRINGS = decoded;
    }

    public static byte[] encryptBytes(byte[] plainBytes)
    {
        try
        {
            String xf_name = ENCODED_STRINGS[2];

            PBEKeySpec keySpec = new PBEKeySpec(MasterPassword.get());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(xf_name);
            SecretKey key = keyFactory.generateSecret(keySpec);

            // decryptBytes repeats this salt and count; changing them on one side only makes
            // existing ciphertexts undecryptable.
            byte[] salt = new byte[]
                {
            };
            int iterationCount = 50;

            Cipher cipher = Cipher.getInstance(xf_name);
            PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, iterationCount);
            cipher.init(Cipher.ENCRYPT_MODE, key, pbeParamSpec);

            byte[] cipherbytes = cipher.doFinal(plainBytes);
            return cipherbytes;
        }
        catch (Exception ex)
        {
            // Checked exceptions are wrapped in RuntimeException, while runtime ones pass through
            // unchanged.
            throw (ex instanceof RuntimeException) ? (RuntimeException) ex : new RuntimeException(ex);
        }
    }

    public static String encryptString(String plainText)
    {
        // getBytes() here and new String() in decryptString both use the platform default charset,
        // so non-ASCII text may not round-trip between machines with different defaults.
        byte[] plainBytes = plainText.getBytes();
        byte[] cipherBytes = encryptBytes(plainBytes);
        String cipherText = Base64.getEncoder().encodeToString(cipherBytes);
        return cipherText;
    }

    public static byte[] decryptBytes(byte[] cipherBytes)
    {
        try
        {
            String xf_name = ENCODED_STRINGS[1];

            PBEKeySpec keySpec = new PBEKeySpec(MasterPassword.get());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(xf_name);
            SecretKey key = keyFactory.generateSecret(keySpec);

            byte[] salt = new byte[]
                {
            };
            int iterationCount = 50;

            Cipher cipher = Cipher.getInstance(xf_name);
            PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, iterationCount);
            cipher.init(Cipher.DECRYPT_MODE, key, pbeParamSpec);

            byte[] plainbytes = cipher.doFinal(cipherBytes);
            return plainbytes;
        }
        catch (Exception ex)
        {
            throw (ex instanceof RuntimeException) ? (RuntimeException) ex : new RuntimeException(ex);
        }
    }

    public static String decryptString(String cipherText)
    {
        // The MIME decoder accepts line-wrapped input as well as the single-line output of
        // encryptString.
        byte[] cipherBytes = Base64.getMimeDecoder().decode(cipherText);
        byte[] plainBytes = decryptBytes(cipherBytes);
        String plainText = new String(plainBytes);
        return plainText;
    }

    /**
     * With no argument, prints ENCODED_STRINGS[0] and exits with 1; otherwise prints the Base64
     * ciphertext of the first argument.
     */
    public static void main(String[] args)
    {
        if (args.length == 0)
        {
            System.out.println(ENCODED_STRINGS[0]);
            System.exit(1);
        }

        String pwd = encryptString(args[0]);
        System.out.println(pwd);

        System.exit(0);
    }
}
