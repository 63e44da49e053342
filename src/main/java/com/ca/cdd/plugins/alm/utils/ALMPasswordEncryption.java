package com.ca.cdd.plugins.alm.utils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the ALM password that goes into the HpToolsLauncher properties file, so that no plain password
 * stands in it. The key is made at random when the plugin starts and is handed only to the launcher's process,
 * in its environment (see exportKey), which decrypts the password with it: AES/GCM, the 12-byte IV followed by
 * the cipher text, as Base64 text.
 */
public class ALMPasswordEncryption {

    private static final String KEY_VARIABLE = "ALM_PASSWORD_KEY";
    /**
     * Sixteen random bytes give AES-128. The key lasts only as long as this JVM, so a password
     * encrypted in one run decrypts only with the key that the same run exported.
     */
    private static final byte[] KEY = new byte[16];
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    static {
        new SecureRandom().nextBytes(KEY);
    }

    private ALMPasswordEncryption() {
    }

    /** Puts the key, as Base64, in the environment of the launcher's process. */
    public static void exportKey(Map<String, String> environment) {
        environment.put(KEY_VARIABLE, Base64.getEncoder().encodeToString(KEY));
    }

    /**
     * A null password throws NullPointerException. An empty one still gives a 12-byte IV plus a
     * 16-byte tag: 28 bytes, or 40 Base64 characters.
     */
    public static String encryptPassword(String password) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV on every call, because GCM must never reuse an IV with the same key.
            // Encrypting one password twice therefore gives different texts.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
            // The tag is appended to the cipher text, so a 10-byte password gives 12 + 10 + 16 =
            // 38 bytes, which is 52 Base64 characters.
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + encrypted.length)
                    .put(iv).put(encrypted).array());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Failed encrypting the ALM password", e);
        }
    }
}
