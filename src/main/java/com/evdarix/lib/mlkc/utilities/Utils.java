/*
 * Static helpers: a database handle on the default Realm configuration, a network check, and a
 * query that tells whether any release is in a download or installation state.
 */
package com.evdarix.lib.mlkc.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

import com.evdarix.lib.mlkc.model.KCIssueRelease;

import io.realm.Realm;

/**
 * Helpers shared by the kiosk core.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * A handle on the kiosk's database.
     */
    @NonNull
    public static Realm getRealmInstance() {
        return Realm.getDefaultInstance();
    }

    /**
     * False when the connectivity service is unavailable or there is no active network; true only
     * when the active network reports itself connected.
     */
    public static boolean isConnected(@NonNull Context context) {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        final NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True while a release is queued, downloading, paused or installing.
     */
    public static boolean isAnyPendingDownloadOrInstallation() {
        // Try-with-resources closes the instance on return. Only the count leaves the block, so no
        // live objects outlive the closed handle.
        try (Realm realm = getRealmInstance()) {
            return realm.where(KCIssueRelease.class)
                    .equalTo("rawStatus", KCIssueRelease.Status.QUEUED.toInt()).or()
                    .equalTo("rawStatus", KCIssueRelease.Status.DOWNLOADING.toInt()).or()
                    .equalTo("rawStatus", KCIssueRelease.Status.PAUSED.toInt()).or()
                    .equalTo("rawStatus", KCIssueRelease.Status.INSTALLING.toInt())
                    .count() > 0;
        }
    }
}
