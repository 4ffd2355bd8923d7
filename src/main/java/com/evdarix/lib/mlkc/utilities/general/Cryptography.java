/*
 * A new instance loads the key from preferences, creating and saving one if none is there, so
 * every instance in the app shares the same key. encryptData and decryptData mirror each other:
 * the output layout of one is the input layout of the other.
 */
package com.evdarix.lib.mlkc.utilities.general;

import android.content.Context;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts stored secrets (the member's password): AES/CBC/PKCS5Padding under a random key made on first use and
 * kept in the app's private preferences; each text gets a random IV, kept before the cipher text, the whole in Base64.
 */
public class Cryptography {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    @NonNull
    private final SecretKeySpec key;

    public Cryptography(@NonNull Context context) {
        final android.content.SharedPreferences preferences =
                context.getSharedPreferences("cryptography", Context.MODE_PRIVATE);
        String stored = preferences.getString("key", null);
        if (stored == null) {
            // 32 random bytes give a 256-bit AES key. apply writes in the background, so the key
            // is in use before it reaches disk.
            final byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            stored = Base64.getEncoder().encodeToString(bytes);
            preferences.edit().putString("key", stored).apply();
        }
        // A stored value that is not valid Base64 makes decode throw an IllegalArgumentException
        // here.
        key = new SecretKeySpec(Base64.getDecoder().decode(stored), "AES");
    }

    @NonNull
    public String encryptData(@NonNull String data) throws GeneralSecurityException {
        final byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        final byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        // The IV fills the first 16 bytes and the cipher text follows. For example, a 5-byte text
        // pads to one 16-byte block, so the result is 32 bytes, or 44 Base64 characters.
        final byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return Base64.getEncoder().encodeToString(result);
    }

    @NonNull
    public String decryptData(@NonNull String data) throws GeneralSecurityException {
        final byte[] bytes = Base64.getDecoder().decode(data);
        // At least one cipher block must follow the IV. Data of 16 bytes or fewer cannot hold one,
        // so it is refused before the cipher is set up.
        if (bytes.length <= IV_LENGTH) {
            throw new GeneralSecurityException("Encrypted data too short");
        }
        final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(bytes, 0, IV_LENGTH));
        return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), StandardCharsets.UTF_8);
    }
}
