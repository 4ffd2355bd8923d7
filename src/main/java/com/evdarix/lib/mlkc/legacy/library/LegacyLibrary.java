/*
 * Reads a previously saved library of issues from a JSON file in the app's external files
 * directory and exposes it as a lazily loaded, process-wide instance. loadFromStorage tries the
 * main file first, then the backup file. fromJSONObject turns the "issues" array into
 * LegacyLibraryIssue objects. getInstance caches the result under a shared lock, and
 * getIssueForMID searches the loaded issues by mid.
 */
package com.evdarix.lib.mlkc.legacy.library;

import android.content.Context;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Legacy Library of previously Downloaded and Installed Issues.
 */
public class LegacyLibrary {

    //region Attributes

    @Nullable
    public static volatile transient LegacyLibrary instance = null;

    /**
     * Guards both the one-time load in getInstance and the search in getIssueForMID.
     */
    @NonNull
    public static final Object lock = new Object();

    @NonNull
    public final List<LegacyLibraryIssue> issues = Collections.synchronizedList(new ArrayList<>());

    //endregion

    //region Constructor

    public static LegacyLibrary loadFromStorage(@NonNull final Context context) {
        // Returns null without touching any file unless external storage is mounted, either
        // read-write or read-only.
        final String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return null;
        }

        InputStream fileStream = null;
        String json;

        try {
            // Any failure on the main file, whether it is missing, unreadable or not valid JSON,
            // is swallowed, and loading falls through to the backup file.
            fileStream = new FileInputStream(getPersistentFilePath(context));
            StringWriter writer = new StringWriter();
            IOUtils.copy(fileStream, writer, "utf8");
            json = writer.toString();
            final JSONObject obj = new JSONObject(json);

            return fromJSONObject(obj);
        } catch (Throwable ignored) {
        } finally {
            IOUtils.closeQuietly(fileStream);
        }

        // Reached only when the main file produced no library; if the backup also fails, the trace
        // is printed and null is returned.
        try {
            fileStream = new FileInputStream(getPreviousPersistentFilePath(context));
            StringWriter writer = new StringWriter();
            IOUtils.copy(fileStream, writer, "utf8");
            json = writer.toString();
            final JSONObject obj = new JSONObject(json);

            return fromJSONObject(obj);
        } catch (Throwable tr) {
            tr.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fileStream);
        }

        return null;
    }

    @NonNull
    public static LegacyLibrary fromJSONObject(@NonNull final JSONObject obj) {
        final LegacyLibrary library = new LegacyLibrary();

        try {
            // getJSONArray throws when the key is missing or is not an array, which leaves an
            // empty library. The catch sits outside the loop, so a bad entry stops parsing there:
            // entries before it are kept and later ones are dropped.
            final JSONArray arr = obj.getJSONArray("issues");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    library.getIssues().add(new LegacyLibraryIssue(arr.getJSONObject(i)));
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return library;
    }

    //endregion

    //region Getter and setters

    @Nullable
    public static LegacyLibrary getInstance(@NonNull final Context context) {
        // Fast path without locking; because instance is volatile, a loaded library is visible to
        // other threads.
        if (instance != null) {
            return instance;
        }

        synchronized (lock) {
            // Checked again under the lock so that only one thread loads. A null result is not
            // cached, so the next call tries the load again.
            if (instance == null) {
                instance = loadFromStorage(context);
            }
            return instance;
        }
    }

    @Nullable
    public LegacyLibraryIssue getIssueForMID(final String mid) {
        // Returns the first issue whose mid equals the argument; issues with a null mid are
        // skipped, and a null argument matches nothing.
        synchronized (lock) {
            for (LegacyLibraryIssue issue : getIssues()) {
                if (issue.getMID() != null && issue.getMID().equals(mid)) {
                    return issue;
                }
            }
        }

        return null;
    }

    @NonNull
    public static String getPersistentFilePath(@NonNull final Context context) {
        // Main library file; getPreviousPersistentFilePath names the backup in the same directory.
        return context.getExternalFilesDir(null)+"/library.data";
    }

    @NonNull
    public static String getPreviousPersistentFilePath(@NonNull final Context context) {
        return context.getExternalFilesDir(null)+"/library.backup.data";
    }

    @NonNull
    public List<LegacyLibraryIssue> getIssues() {
        return this.issues;
    }

    //endregion
}
