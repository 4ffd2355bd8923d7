/*
 * Loads every stored right at once into a map keyed by its mid, so repeated lookups need no query
 * each.
 */
package com.evdarix.lib.mlkc.utilities.general;

import androidx.annotation.NonNull;

import com.evdarix.lib.mlkc.model.KCRight;

import java.util.HashMap;
import java.util.Map;

import io.realm.Realm;

/**
 * Stored objects read in one go, keyed for lookups.
 */
public final class KCPrefetchUtils {

    private KCPrefetchUtils() {
    }

    @NonNull
    public static Map<String, KCRight> getAllRightsByMid(@NonNull Realm realm) {
        final Map<String, KCRight> rights = new HashMap<>();
        for (KCRight right : realm.where(KCRight.class).findAll()) {
            // When rights share a mid, only the last one read is kept.
            rights.put(right.getMid(), right);
        }
        return rights;
    }
}
