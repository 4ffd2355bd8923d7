package com.evdarix.lib.mlkc.utilities.general;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Reads a value in nested maps by a dotted key path, e.g. "address.city".
 */
public final class KCKeyPath {

    private KCKeyPath() {
    }

    @Nullable
    public static String getString(@Nullable Map<String, ?> info, @NonNull String keyPath) {
        Object value = info;
        for (String key : keyPath.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value == null || value instanceof Map ? null : String.valueOf(value);
    }
}
