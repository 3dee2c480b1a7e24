package application.helpers;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password encoding shared with the server: AES-256/CBC/PKCS5Padding, the AES key being the
 * SHA-256 of the UTF-8 key text, ciphertext as standard Base64 without line breaks.
 * encrypt/decrypt use an all-zero IV, so a password always encodes to the same text and the
 * server can compare or store it. decryptWithIV takes the IV (Base64) sent with a QR-login
 * message and the per-token secret as the key text.
 */
public class EncryptionUtility {

    public static final String key = "PmDevice#Pass@Key-2019";

    private static final byte[] ZERO_IV = new byte[16];

    public static String encrypt(String plainText, String key) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key, ZERO_IV).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String encrypted, String key) throws Exception {
        return decryptWithIvBytes(encrypted, key, ZERO_IV);
    }

    public static String decryptWithIV(String encrypted, String secret, String iv) throws Exception {
        return decryptWithIvBytes(encrypted, secret, Base64.decode(iv, Base64.DEFAULT));
    }

    private static String decryptWithIvBytes(String encrypted, String key, byte[] iv) throws Exception {
        byte[] out = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(encrypted, Base64.DEFAULT));
        return new String(out, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
