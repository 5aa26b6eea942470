package com.selrovan.usersdk;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the saved ticket and the passwords sent to the server: AES/ECB with the MD5 of KEY_SEED,
 * so one text always gives one cipher text; strings travel as Base64.
 */
class CryptoUtils {
    private static final String KEY_SEED = "YOUR_CRYPTO_KEY";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * MD5 gives 16 bytes, so the key is AES-128; it is rebuilt on every call.
     */
    private static SecretKeySpec key() throws GeneralSecurityException {
        byte[] seed;
        try {
            seed = KEY_SEED.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported in Java, so this does not happen.
            throw new IllegalStateException(e);
        }
        return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(seed), "AES");
    }

    /**
     * Never returns null; a cipher failure throws, unlike decrypt.
     */
    static byte[] encrypt(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key());
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Data that was not made by encrypt gives an empty array.
     */
    static byte[] decrypt(byte[] data) {
        // Null and empty input give an empty array, not an error.
        if (data == null || data.length == 0) {
            return new byte[0];
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key());
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            LogUtils.w("CryptoUtils", "decrypt failed: " + e.getMessage());
            return new byte[0];
        }
    }

    /**
     * null gives null. A 5-byte text pads to one 16-byte block, which is 24 Base64 characters with
     * no line breaks.
     */
    static String encryptString(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Base64.encodeToString(encrypt(text.getBytes("utf-8")), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns null when the text is empty, not Base64, or does not decrypt.
     */
    static String decryptString(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        byte[] bytes;
        try {
            // decode throws IllegalArgumentException on bad Base64, which maps to null as well.
            bytes = decrypt(Base64.decode(text, Base64.NO_WRAP));
        } catch (IllegalArgumentException e) {
            return null;
        }
        // An empty plain text also ends here as null, as it cannot be told from a failed decrypt.
        if (bytes.length == 0) {
            return null;
        }
        try {
            return new String(bytes, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
