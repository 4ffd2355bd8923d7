/*
 * Runs as one operation over a release. It announces the start, cancels any pending download of
 * that release, deletes the content folder and the download archive, and then, in one database
 * transaction, clears the release's path, library flag and status and recomputes the issue's
 * library flag and status. A status-change event follows. Finish then reports success or failure
 * according to whether an error was recorded.
 */
package com.evdarix.lib.mlkc.operations.standard;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.lib.mlkc.context.KCContext;
import com.evdarix.lib.mlkc.context.KCContextListener;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.utilities.Utils;

import java.io.File;

/**
 * Deletes a release's installed content (and a paused download's archive): the release leaves the
 * library and can be downloaded again while its issue is owned; the issue leaves the library when
 * none of its releases is left there.
 */
public class KCRemoveIssueReleaseContentOperation extends KCIssueReleaseOperation<KCRemoveIssueReleaseContentOperation, KCRemoveIssueReleaseContentOperation.Response> {

    /**
     * These events go out through the context: the will-start one from execute, and one of the
     * other two from finish.
     */
    public interface ContextListener extends KCContextListener {
        void contextWillStartRemovingContentOfIssueRelease(@NonNull KCRemoveIssueReleaseContentOperation operation, @Nullable KCIssue issue, @Nullable KCIssueRelease release);

        void contextDidFinishRemovingContentOfIssueRelease(@NonNull KCRemoveIssueReleaseContentOperation operation, @Nullable KCIssue issue, @Nullable KCIssueRelease release);

        void contextDidFailToRemoveContentOfIssueRelease(@NonNull KCRemoveIssueReleaseContentOperation operation, @Nullable KCIssue issue, @Nullable KCIssueRelease release);
    }

    public static class Response {
    }


    public KCRemoveIssueReleaseContentOperation(@NonNull KCContext context, @NonNull KCIssueRelease release) {
        super(context, release);
    }

    @Override
    public void execute() {
        final KCIssueRelease release = getRelease();
        final KCIssue issue = getIssue();
        // The will-start event goes out before the null check, so listeners also get it with null
        // arguments, followed by the did-fail event from finish.
        mKCCtx.notifyListeners(ContextListener.class, l -> l.contextWillStartRemovingContentOfIssueRelease(this, issue, release));
        // A missing release or issue stops here. The recorded error is what finish later turns
        // into the did-fail event.
        if (release == null || issue == null) {
            triggerFailure("Unknown release");
            return;
        }
        // A running download of the release is cancelled, so that it installs nothing after the removal.
        final KCDownloadIssueReleaseOperation download = KCDownloadIssueReleaseOperation.pendingFor(releaseObjectId);
        if (download != null) {
            download.cancel();
        }
        // A release with no content path skips the deletion. A path that cannot be removed fails
        // the operation before the database is touched, so the release stays in the library.
        if (release.getContentPath() != null && !delete(new File(release.getContentPath()))) {
            triggerFailure("Unable to delete " + release.getContentPath());
            return;
        }
        // The archive of a paused download is removed as well. Without a storage folder this step
        // is skipped, and the outcome of this delete does not change the operation's result.
        final File storage = KCDownloadIssueReleaseOperation.getStorageFolder(mKCCtx);
        if (storage != null) {
            KCDownloadIssueReleaseOperation.getArchive(storage, releaseObjectId).delete();
        }
        // Captured before the transaction, because the transaction resets the status to NONE and
        // the status event needs the previous one.
        final KCIssueRelease.Status fromStatus = KCIssueRelease.getStatus(release);
        Utils.getRealmInstance().executeTransaction(realm -> {
            release.setContentPath(null);
            release.setInLibrary(false);
            release.setRawStatus(KCIssueRelease.Status.NONE.toInt());
            // The count runs inside the same write transaction, so it already sees this release as
            // out of the library. An issue whose only library release is this one gets false; an
            // issue with another release still in the library keeps true.
            issue.setInLibrary(realm.where(KCIssueRelease.class)
                    .equalTo("parentIssue.objectId", issue.getObjectId())
                    .equalTo("inLibrary", true)
                    .count() > 0);
            // Runs last, so it works on the updated release and issue flags.
            KCIssue.computeStatus(issue);
        });
        mKCCtx.notifyListeners(KCIssueRelease.ContextListener.class, l -> l.contextDidChangeStatusOfIssueRelease(issue, release, fromStatus));
        triggerSuccess(new Response());
    }

    /**
     * Removes depth first, because a folder must be empty before it can be deleted. A child's own
     * result is ignored and only the top file decides. It returns true when the file was deleted
     * or is already absent: a path that never existed gives listFiles null, delete false and
     * exists false, so true.
     */
    private static boolean delete(@NonNull File file) {
        final File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * Exactly one of the two end events is sent, chosen by whether an error was recorded.
     */
    @Override
    public void finish() {
        final KCIssueRelease release = getRelease();
        final KCIssue issue = getIssue();
        if (getResultError() == null) {
            mKCCtx.notifyListeners(ContextListener.class, l -> l.contextDidFinishRemovingContentOfIssueRelease(this, issue, release));
        } else {
            mKCCtx.notifyListeners(ContextListener.class, l -> l.contextDidFailToRemoveContentOfIssueRelease(this, issue, release));
        }
    }
}
