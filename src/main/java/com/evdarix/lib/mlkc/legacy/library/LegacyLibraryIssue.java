/*
 * Immutable record of one issue from the legacy library JSON: mid, product id, content status,
 * download progress and preview flag. The constructor normalises the status to a fixed set of
 * values. getProductPath opens the issue's content folder as a Foundation Release and reads the
 * path of its first product. One FoundationContext, created lazily, is shared by all issues.
 */
package com.evdarix.lib.mlkc.legacy.library;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.foundation.Foundation;
import com.evdarix.foundation.FoundationContext;
import com.evdarix.foundation.Release;

import org.json.JSONException;
import org.json.JSONObject;

public final class LegacyLibraryIssue {

    //region Attributes

    @Nullable
    public static FoundationContext foundationContext = null;

    @Nullable
    public final String mid;

    @Nullable
    public final String productIdentifier;

    @Nullable
    public final String contentStatus;

    public final float downloadProgress;

    public final boolean preview;

    //endregion

    //region Constructor

    public LegacyLibraryIssue(@NonNull final JSONObject object) throws JSONException {
        // getString and getBoolean throw JSONException when a key is missing, which rejects the
        // whole entry and stops fromJSONObject at it.
        this.mid = object.getString("mid");
        this.productIdentifier = object.getString("product_id");

        final String status = object.getString("status");
        // Known statuses are kept verbatim; any other value, such as "complete", becomes "none".
        switch (status) {
            case "downloading":
            case "installing":
            case "paused":
            case "queued":
            case "downloadable":
            case "installable":
            case "purchasing":
            case "available":
                this.contentStatus = status;
                break;
            default:
                this.contentStatus = "none";
        }

        // The progress value is turned into text and then parsed, so both 0.5 and "0.5" give 0.5f.
        // Non-numeric text throws NumberFormatException, which is not a JSONException, so
        // fromJSONObject does not catch it and only the Throwable handler in loadFromStorage does.
        this.downloadProgress = Float.valueOf("" + object.get("progress"));
        this.preview = object.getBoolean("is_preview");
    }

    //endregion

    //region Methods

    @Nullable
    public static FoundationContext getOrCreateFoundationContext(@NonNull final Context context) {
        // Created on the first call and reused by every issue afterwards.
        if (foundationContext == null) {
            foundationContext = Foundation.createContext(context);
        }

        return foundationContext;
    }

    @Nullable
    public String getProductPath(@NonNull final Context context) {
        final String contentPath = this.getContentPath(context);
        try {
            // The release is opened at getContentPath. Any failure, including a manifest with no
            // products, prints the trace and yields null.
            final Release release = new Release(getOrCreateFoundationContext(context), contentPath);
            return release.getManifest().getProducts()[0].getUri().getPath();
        } catch (Throwable tr) {
            tr.printStackTrace();
            return null;
        }
    }

    //endregion

    //region Getter and setters

    @Nullable
    public String getMID() {
        return this.mid;
    }

    @Nullable
    public String getProductIdentifier() {
        return this.productIdentifier;
    }
    @NonNull
    public String getContentPath(@NonNull final Context context) {
        // The mid is appended directly to "issue", so mid "42" gives .../downloadedIssues/issue42.
        return context.getExternalFilesDir(null)+"/downloadedIssues/issue"+ this.mid;
    }

    @Nullable
    public String getContentStatus() {
        return this.contentStatus;
    }

    public float getDownloadProgress() {
        return this.downloadProgress;
    }

    public boolean getIsPreview() {
        return this.preview;
    }

    //endregion
}
