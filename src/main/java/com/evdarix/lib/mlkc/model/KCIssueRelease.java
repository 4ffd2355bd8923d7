/*
 * Keeps one format of an issue in Realm, with its size, content path and a status stored as an
 * int. KCIssue.computeStatus moves releases between NONE and DOWNLOADABLE through setRawStatus.
 * download and setStatus drive the later states and tell the context's listeners of each change,
 * and the status becomes QUEUED before its download operation is enqueued.
 */
package com.evdarix.lib.mlkc.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.lib.mlkc.context.KCContext;
import com.evdarix.lib.mlkc.context.KCContextListener;
import com.evdarix.lib.mlkc.context.RequestContext;
import com.evdarix.lib.mlkc.operations.standard.KCDownloadIssueReleaseOperation;
import com.evdarix.lib.mlkc.utilities.Utils;

import java.util.UUID;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * A downloadable form (format) of an issue and where its content stands.
 */
public class KCIssueRelease extends RealmObject {

    /**
     * Stored by ordinal, so new constants belong at the end; reordering them would change the
     * meaning of every stored rawStatus.
     */
    public enum Status {
        NONE,
        DOWNLOADABLE,
        QUEUED,
        DOWNLOADING,
        PAUSED,
        DOWNLOADED,
        INSTALLING;

        public int toInt() {
            return ordinal();
        }

        @NonNull
        public static Status fromInt(int value) {
            // Any int outside the constants maps to NONE, for example 9 or -1.
            return value >= 0 && value < values().length ? values()[value] : NONE;
        }
    }

    @PrimaryKey
    @Required
    private String objectId = UUID.randomUUID().toString();
    private KCIssue parentIssue;
    private String format;
    private long size;
    private int rawStatus;
    private String contentPath;
    private boolean inLibrary;

    public interface ContextListener extends KCContextListener {
        void contextDidChangeStatusOfIssueRelease(@Nullable KCIssue issue, @Nullable KCIssueRelease release, @NonNull Status fromStatus);
    }

    @NonNull
    public static Status getStatus(@NonNull KCIssueRelease release) {
        return Status.fromInt(release.rawStatus);
    }

    /**
     * Stores the release's new status and tells the context's listeners what it was before.
     */
    public static void setStatus(@NonNull KCContext context, @NonNull KCIssueRelease release, @NonNull Status status) {
        // The old status is read before the write so the listeners learn what it came from;
        // setting the same status again still writes but notifies no one.
        final Status fromStatus = getStatus(release);
        Utils.getRealmInstance().executeTransaction(realm -> release.rawStatus = status.toInt());
        if (fromStatus != status) {
            // The parentIssue passed on may be null when the release has none.
            context.notifyListeners(ContextListener.class, l -> l.contextDidChangeStatusOfIssueRelease(release.parentIssue, release, fromStatus));
        }
    }

    /**
     * Downloads the release, then installs it; a release already being downloaded is left to its
     * operation.
     */
    public static void download(@NonNull KCContext context, @NonNull KCIssueRelease release, @NonNull RequestContext requestContext) {
        // A pending operation for this objectId means a download is already under way, so nothing
        // is queued twice and the status is left as it is.
        if (KCDownloadIssueReleaseOperation.pendingFor(release.objectId) != null) {
            return;
        }
        setStatus(context, release, Status.QUEUED);
        context.enqueueOperation(new KCDownloadIssueReleaseOperation(context, release, requestContext));
    }

    public String getObjectId() {
        return objectId;
    }

    @Nullable
    public KCIssue getParentIssue() {
        return parentIssue;
    }

    public void setParentIssue(@Nullable KCIssue parentIssue) {
        this.parentIssue = parentIssue;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getRawStatus() {
        return rawStatus;
    }

    /**
     * Writes the int with no transaction of its own and no listener call, unlike setStatus; for a
     * managed release the caller must already be in a write transaction.
     */
    public void setRawStatus(int rawStatus) {
        this.rawStatus = rawStatus;
    }

    @Nullable
    public String getContentPath() {
        return contentPath;
    }

    public void setContentPath(@Nullable String contentPath) {
        this.contentPath = contentPath;
    }

    public boolean getInLibrary() {
        return inLibrary;
    }

    public void setInLibrary(boolean inLibrary) {
        this.inLibrary = inLibrary;
    }
}
