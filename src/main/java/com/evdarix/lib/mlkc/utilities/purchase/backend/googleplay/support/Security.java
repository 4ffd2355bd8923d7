/*
 * Verifies a purchase's signature before it is trusted. All three inputs must be present, the key
 * is rebuilt from its Base64 X.509 form, and an RSA signature over SHA-1 is checked against the
 * signed JSON. Every failure path logs the cause and returns false.
 */
package com.evdarix.lib.mlkc.utilities.purchase.backend.googleplay.support;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.evdarix.lib.mlkc.utilities.logger.Log;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a purchase was signed by the store: its JSON against its signature, with the
 * application's public key (Base64 of the X.509 RSA key).
 */
public final class Security {

    private static final String TAG = Security.class.getSimpleName();

    private Security() {
    }

    public static boolean verifyPurchase(@Nullable String base64PublicKey, @Nullable String signedData, @Nullable String signature) {
        // A missing or empty input fails at once, before any key parsing.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            // A malformed Base64 string throws IllegalArgumentException. A key that does not parse
            // as RSA throws a GeneralSecurityException. The catch below handles both.
            final PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            final Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes());
            // True only when the decoded signature matches signedData under this key.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // A bad key, bad Base64 and a bad signature all return the same false. A caller cannot
            // tell them apart.
            Log.e(TAG, "Purchase verification failed: " + e);
            return false;
        }
    }
}
