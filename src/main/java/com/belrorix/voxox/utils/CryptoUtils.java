/*
 * Seals strings with AES in CBC mode under a key derived from a fixed string. Each value is stored
 * as Base64 of the IV followed by the cipher text. encrypt and decrypt call key() each time and
 * share the transformation and IV length, so the two must change together.
 */
package com.belrorix.voxox.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the values the app keeps in its preferences: AES/CBC with a random IV put before the
 * cipher text, all Base64. decrypt undoes encrypt; "" stays "".
 */
public final class CryptoUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private CryptoUtils() {
    }

    /**
     * SHA-256 gives 32 bytes, and the first 16 make an AES-128 key. The key is the same on every
     * call, so stored values stay readable across runs.
     */
    private static SecretKeySpec key() throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest("com.belrorix.voxox.preferences".getBytes(UTF8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    /**
     * null and "" give "".
     */
    public static String encrypt(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV per call means the same input gives a different output each time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(value.getBytes(UTF8));
            // PKCS5 pads to whole 16-byte blocks: "abc" seals to 16 bytes, which makes 32 with the
            // IV and 44 Base64 characters.
            byte[] out = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * "" gives ""; a value that encrypt did not make gives "".
     */
    public static String decrypt(String value) {
        // value must not be null; unlike encrypt, this method does not map null to "".
        if (value.isEmpty()) {
            return "";
        }
        try {
            byte[] in = Base64.decode(value, Base64.NO_WRAP);
            // Input of 16 bytes or fewer holds an IV but no cipher text.
            if (in.length <= IV_LENGTH) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), UTF8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }
}
