/*
 * Hashes the UTF-8 bytes of the text and writes each of the 16 digest bytes as two lowercase hex
 * digits, so the result is always 32 characters.
 */
package com.evdarix.lib.mlkc.utilities.general;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a text, as lowercase hexadecimal.
 */
public final class KCMD5 {

    private KCMD5() {
    }

    @NonNull
    public static String encode(@NonNull String text) {
        try {
            final byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            final StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a standard algorithm of the Java platform, so this branch is not expected to
            // run. It is rethrown unchecked so that callers need not handle a checked exception.
            throw new IllegalStateException(e);
        }
    }
}
