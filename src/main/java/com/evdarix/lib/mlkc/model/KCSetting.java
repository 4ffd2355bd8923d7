package com.evdarix.lib.mlkc.model;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.lib.mlkc.context.KCContext;
import com.evdarix.lib.mlkc.utilities.Utils;

import io.realm.Realm;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.RealmObject;

/**
 * A setting of the kiosk core kept in the database, a text under a key.
 */
public class KCSetting extends RealmObject {

    @PrimaryKey
    @Required
    private String key;
    private String value;

    @Nullable
    public static String getSetting(@NonNull KCContext context, @NonNull String key) {
        final KCSetting setting = Utils.getRealmInstance().where(KCSetting.class).equalTo("key", key).findFirst();
        return setting == null ? null : setting.value;
    }

    /**
     * Stores the value under the key, in its own transaction; a null value removes the setting.
     */
    public static void setSetting(@NonNull Context context, @NonNull String key, @Nullable String value) {
        try (Realm realm = Utils.getRealmInstance()) {
            realm.executeTransaction(transaction -> {
                KCSetting setting = transaction.where(KCSetting.class).equalTo("key", key).findFirst();
                if (value == null) {
                    if (setting != null) {
                        setting.deleteFromRealm();
                    }
                    return;
                }
                if (setting == null) {
                    setting = transaction.createObject(KCSetting.class, key);
                }
                setting.value = value;
            });
        }
    }
}
