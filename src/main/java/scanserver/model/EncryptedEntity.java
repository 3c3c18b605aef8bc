/*
 * Lets subclasses keep their payload as raw bytes while exposing it as an encrypted string.
 * getData takes the subclass bytes, encrypts them with AES in CBC mode with PKCS5 padding using
 * the class key and IV, and returns URL-safe Base64; setData reverses those steps and hands the
 * clear bytes back to the subclass. Any failure is rethrown as a RuntimeException.
 */
package scanserver.model;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class EncryptedEntity {
	// Base64 encoded AES key
	private final static String KEY = "REPLACE_WITH_BASE64_AES_KEY";
	
	/**
	 * Stored as standard Base64 so it is decoded the same way as the key; CBC needs a 16-byte IV,
	 * one AES block.
	 */
	private final static String IV = Base64.getEncoder().encodeToString(new byte[]{0b01000011, (byte)0b01010001, 0b01110100, (byte)0b10000000, 0b00110110, 0b00111000,
		0b00110110, (byte)0b10001000, (byte)0b11101001, (byte)0b10100101, (byte)0b11100101, (byte)0b11101100, 0b01010010, 0b01011001, (byte)0b11101100, (byte)0b11101110});

	protected EncryptedEntity() {
		super();
	}

	protected abstract byte[] getDataIntern();
	protected abstract void setDataIntern(byte[] data);

	public final String getData() {
		try {
			byte[] clearData = getDataIntern();
			SecretKeySpec secretKey = new SecretKeySpec(Base64.getDecoder().decode(KEY), "AES");
			IvParameterSpec ivParameterSpec = new IvParameterSpec(Base64.getDecoder().decode(IV));
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
			byte[] cipherText = cipher.doFinal(clearData);
			// The URL-safe alphabet used here must match the URL decoder in setData, not the
			// standard decoder used for the key and IV.
			return Base64.getUrlEncoder().encodeToString(cipherText);
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	public final void setData(String data) {
		try {
			byte[] cipherText = Base64.getUrlDecoder().decode(data);
			SecretKeySpec secretKey = new SecretKeySpec(Base64.getDecoder().decode(KEY), "AES");
			IvParameterSpec ivParameterSpec = new IvParameterSpec(Base64.getDecoder().decode(IV));
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
			byte[] clearData = cipher.doFinal(cipherText);
			setDataIntern(clearData);
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

}
