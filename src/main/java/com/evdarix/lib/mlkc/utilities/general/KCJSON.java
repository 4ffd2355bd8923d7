/*
 * Serializes any object with a new default Gson instance on each call.
 */
package com.evdarix.lib.mlkc.utilities.general;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

/**
 * JSON text of an object.
 */
public final class KCJSON {

    private KCJSON() {
    }

    @NonNull
    public static String toJSON(@NonNull Object object) {
        return new Gson().toJson(object);
    }
}
