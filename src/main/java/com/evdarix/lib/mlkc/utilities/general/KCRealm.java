package com.evdarix.lib.mlkc.utilities.general;

import androidx.annotation.NonNull;

import java.util.UUID;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmObject;

/**
 * Creation and removal of stored objects; both run inside the caller's write transaction.
 */
public final class KCRealm {

    private KCRealm() {
    }

    /**
     * A new stored object whose primary key is a new random id.
     */
    @NonNull
    public static <T extends RealmModel> T createWithObjectId(@NonNull Realm realm, @NonNull Class<T> clazz) {
        return realm.createObject(clazz, UUID.randomUUID().toString());
    }

    public static void deleteObject(@NonNull Realm realm, @NonNull RealmObject object) {
        object.deleteFromRealm();
    }
}
