/*
 * Installs a downloaded release. execute resolves the release and its issue from the stored id and
 * unzips the archive into storage/downloadedIssues/issue<mid>. It then deletes the archive, marks
 * the release and the issue as in the library, and sets the release to DOWNLOADED. A missing piece
 * or an unzip error fails the run, and finish then sets the release back to DOWNLOADABLE before
 * notifying listeners.
 */
package com.evdarix.lib.mlkc.operations.standard;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.lib.mlkc.context.KCContext;
import com.evdarix.lib.mlkc.context.KCContextListener;
import com.evdarix.lib.mlkc.context.RequestContext;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.utilities.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a downloaded release archive into the library folder
 * ({@code downloadedIssues/issue<mid>}), whose path becomes the release's content path; the
 * release and its issue are then in the library.
 */
public class KCInstallIssueReleaseOperation extends KCIssueReleaseOperation<KCInstallIssueReleaseOperation, KCInstallIssueReleaseOperation.Response> {

    public interface ContextListener extends KCContextListener {
        void contextWillStartInstallingIssueRelease(@NonNull KCInstallIssueReleaseOperation operation, @Nullable KCIssue issue, @Nullable KCIssueRelease release, @NonNull RequestContext context);

        void contextDidFinishInstallingIssueRelease(@NonNull KCInstallIssueReleaseOperation operation, @Nullable KCIssue issue, @Nullable KCIssueRelease release, @NonNull RequestContext context);

        void contextDidFailToInstallIssueRelease(@NonNull KCInstallIssueReleaseOperation operation, @Nullable KCIssue issue, @Nullable KCIssueRelease release, @NonNull RequestContext context);
    }

    public static class Response {
    }

    @NonNull
    public final RequestContext requestContext;
    @NonNull
    private final File archive;

    public KCInstallIssueReleaseOperation(@NonNull KCContext context, @NonNull KCIssueRelease release, @NonNull RequestContext requestContext, @NonNull File archive) {
        super(context, release);
        this.requestContext = requestContext;
        this.archive = archive;
    }

    @Override
    public void execute() {
        final KCIssueRelease release = getRelease();
        final KCIssue issue = getIssue();
        // The start notice goes out before the checks, so it fires even when the release or issue
        // is null.
        mKCCtx.notifyListeners(ContextListener.class, l -> l.contextWillStartInstallingIssueRelease(this, issue, release, requestContext));
        final File storage = KCDownloadIssueReleaseOperation.getStorageFolder(mKCCtx);
        if (release == null || issue == null || storage == null) {
            triggerFailure("Nothing to install");
            return;
        }
        // For issue mid 42 the folder is <storage>/downloadedIssues/issue42; installing the same
        // issue again unzips over the same folder.
        final File folder = new File(new File(storage, "downloadedIssues"), "issue" + issue.getMid());
        try {
            unzip(archive, folder);
        } catch (IOException e) {
            triggerFailure(e.toString());
            return;
        }
        archive.delete();
        // The content path and both library flags are set in one transaction; the DOWNLOADED
        // status is set only after it commits.
        Utils.getRealmInstance().executeTransaction(realm -> {
            release.setContentPath(folder.getPath());
            release.setInLibrary(true);
            issue.setInLibrary(true);
        });
        KCIssueRelease.setStatus(mKCCtx, release, KCIssueRelease.Status.DOWNLOADED);
        triggerSuccess(new Response());
    }

    private static void unzip(@NonNull File archive, @NonNull File folder) throws IOException {
        // The trailing separator makes the prefix test exact. With root .../issue42/, an entry
        // that resolves to .../issue420/x fails, which a bare .../issue42 prefix would let
        // through.
        final String root = folder.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(new java.io.FileInputStream(archive))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                final File file = new File(folder, entry.getName());
                // An entry whose canonical path leaves the folder, such as ../x, aborts the whole
                // unzip with an IOException; files written for earlier entries are not removed.
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Entry outside the release: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created for each file because an archive may list files
                // without their directory entries; an existing file is overwritten.
                file.getParentFile().mkdirs();
                try (OutputStream output = new FileOutputStream(file)) {
                    copy(zip, output);
                }
            }
        }
    }

    /**
     * Copies the current zip entry in 8 KiB chunks until read returns -1 at the end of that entry;
     * it closes neither stream.
     */
    private static void copy(@NonNull InputStream input, @NonNull OutputStream output) throws IOException {
        final byte[] buffer = new byte[8192];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
    }

    /**
     * A release that could not be installed can be downloaded again.
     */
    @Override
    public void finish() {
        final KCIssueRelease release = getRelease();
        final KCIssue issue = getIssue();
        if (getResultError() == null) {
            mKCCtx.notifyListeners(ContextListener.class, l -> l.contextDidFinishInstallingIssueRelease(this, issue, release, requestContext));
        } else {
            // The status reset is skipped when the release no longer exists in the store.
            if (release != null) {
                KCIssueRelease.setStatus(mKCCtx, release, KCIssueRelease.Status.DOWNLOADABLE);
            }
            mKCCtx.notifyListeners(ContextListener.class, l -> l.contextDidFailToInstallIssueRelease(this, issue, release, requestContext));
        }
    }
}
