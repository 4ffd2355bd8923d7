package com.evdarix.lib.mlkc.utilities.general;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evdarix.lib.mlkc.R;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts stored secrets (the member's password): AES/CBC/PKCS5Padding under a key derived (SHA-256) from the
 * app's cipher_key; each text gets a random IV, kept before the cipher text, the whole in Base64.
 */
public class Cryptography {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    @NonNull
    private final SecretKeySpec key;

    public Cryptography(@NonNull Context context) {
        try {
            final byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(context.getString(R.string.cipher_key).getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(digest, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @NonNull
    public String encryptData(@NonNull String data) throws GeneralSecurityException {
        final byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        final byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        final byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return Base64.getEncoder().encodeToString(result);
    }

    @NonNull
    public String decryptData(@NonNull String data) throws GeneralSecurityException {
        final byte[] bytes = Base64.getDecoder().decode(data);
        if (bytes.length <= IV_LENGTH) {
            throw new GeneralSecurityException("Encrypted data too short");
        }
        final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(bytes, 0, IV_LENGTH));
        return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), StandardCharsets.UTF_8);
    }
}
