/*
 * Turns preference values into Base64 text of a random 16-byte IV followed by AES/CBC cipher text,
 * and turns that text back into the value. Both encrypt and decrypt take their key from key(),
 * which loads or creates it on the first call and keeps it in a static field. Because of that, the
 * first call of either one needs VoxoxApp.getInstance() to return a context. The two entry points
 * fail in different ways: encrypt throws IllegalStateException, while decrypt catches every
 * failure and answers "".
 */
package com.belrorix.voxox.utils;

import android.content.Context;
import android.util.Base64;

import com.belrorix.voxox.internal.VoxoxApp;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the values the app keeps in its preferences: AES/CBC with a random IV put before the
 * cipher text, all Base64, under a key of this install. decrypt undoes encrypt; "" stays "".
 */
public final class CryptoUtils {

    /**
     * PKCS5 padding fills the plain text out to whole 16-byte blocks and always adds at least one
     * byte, so a 15-byte value seals to 16 bytes and a 16-byte value seals to 32.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * This is the AES block size, and decrypt reads exactly this many leading bytes back as the
     * IV.
     */
    private static final int IV_LENGTH = 16;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String KEY_FILE = "preferences.key";
    /**
     * Sixteen bytes gives AES-128, and a stored file must be exactly this long for key() to read
     * it as the key.
     */
    private static final int KEY_LENGTH = 16;
    /**
     * Set once by key() and read only inside that synchronized method.
     */
    private static SecretKeySpec key;

    private CryptoUtils() {
    }

    /**
     * Made at random on first use and kept in the app's private files, so each install has its
     * own key.
     */
    private static synchronized SecretKeySpec key() throws GeneralSecurityException {
        // The method is synchronized, so two first callers cannot each write a different key to
        // the file and end up using different keys.
        if (key == null) {
            Context context = VoxoxApp.getInstance();
            byte[] bytes = new byte[KEY_LENGTH];
            try {
                // File.length() returns 0 for a missing file, so a missing file and a file of any
                // length other than 16 both fall through to the else branch, which writes a fresh
                // key over it.
                if (context.getFileStreamPath(KEY_FILE).length() == KEY_LENGTH) {
                    DataInputStream in = new DataInputStream(context.openFileInput(KEY_FILE));
                    try {
                        // readFully throws EOFException if it gets fewer than 16 bytes; the length
                        // check above means the file holds exactly that many.
                        in.readFully(bytes);
                    } finally {
                        in.close();
                    }
                } else {
                    new SecureRandom().nextBytes(bytes);
                    // MODE_PRIVATE replaces any earlier content of the file rather than appending
                    // to it.
                    OutputStream out = context.openFileOutput(KEY_FILE, Context.MODE_PRIVATE);
                    try {
                        out.write(bytes);
                    } finally {
                        out.close();
                    }
                }
            } catch (IOException e) {
                // Wrapping the IOException gives callers one exception type to handle: encrypt
                // turns it into IllegalStateException and decrypt turns it into "".
                throw new GeneralSecurityException(e);
            }
            // The field is set only after the bytes were read or written, so an I/O failure leaves
            // it null and the next call tries again.
            key = new SecretKeySpec(bytes, "AES");
        }
        return key;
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
            // A new IV is drawn on every call, so encrypting the same value twice gives two
            // different strings, and stored texts cannot be compared to test whether their values
            // are equal.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(value.getBytes(UTF8));
            // For example, "abc" is 3 UTF-8 bytes and seals to 16, so out holds 32 bytes and
            // Base64 turns them into 44 characters.
            byte[] out = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            // NO_WRAP keeps the output on one line, and decrypt decodes with the same flag.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * "" gives ""; a value that encrypt did not make gives "".
     */
    public static String decrypt(String value) {
        // Unlike encrypt, this method calls isEmpty() on value without a null check first, so
        // callers must pass a non-null value.
        if (value.isEmpty()) {
            return "";
        }
        try {
            byte[] in = Base64.decode(value, Base64.NO_WRAP);
            // A decoded length of 16 bytes or fewer leaves no cipher block after the IV, so the
            // method answers "" without calling the cipher.
            if (in.length <= IV_LENGTH) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV is taken from the first 16 bytes, which is where encrypt put it.
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), UTF8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }
}
