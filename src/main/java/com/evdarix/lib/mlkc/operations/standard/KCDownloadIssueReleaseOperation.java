/*
 * Downloads one issue release in two steps and hands the archive on for installation. execute
 * checks the storage and the release, then asks the API (release/download) for the archive's URL
 * and size; the callback starts a separate thread that runs transfer. When the server accepts a
 * byte range, transfer appends to an archive left by an earlier paused run; it reports progress
 * and triggers success or failure. finish then sets the release status and, on success, enqueues
 * KCInstallIssueReleaseOperation. pause and cancel only set flags that the transfer loop checks
 * between reads.
 */
package com.evdarix.lib.mlkc.operations.standard;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.lib.mlkc.context.KCContext;
import com.evdarix.lib.mlkc.context.KCContextListener;
import com.evdarix.lib.mlkc.context.RequestContext;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.model.KCMember;
import com.evdarix.lib.mlkc.operations.apirequest.KCAPIRequestOperation;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads a release: the API gives the release's address once it has checked the right to it
 * (release/download), then the archive is fetched into the downloads folder with progress. A
 * paused download keeps what it has fetched and goes on from there when downloaded again. Once
 * fetched, the release is installed.
 */
public class KCDownloadIssueReleaseOperation extends KCIssueReleaseOperation<KCDownloadIssueReleaseOperation, KCDownloadIssueReleaseOperation.Response> {

    /**
     * Will-start comes from execute, progress from the transfer thread, and pause, finish and fail
     * from finish.
     */
    public interface ContextListener extends KCContextListener {
        void contextWillStartDownloadingIssueRelease(@NonNull KCDownloadIssueReleaseOperation operation, @Nullable KCIssue issue, @Nullable KCIssueRelease release, @NonNull RequestContext context);

        void contextDidProgressDownloadingIssueRelease(@NonNull KCDownloadIssueReleaseOperation operation, @Nullable KCIssue issue, @Nullable KCIssueRelease release, long bytesDownloaded, long totalBytes, @NonNull RequestContext context);

        void contextDidPauseDownloadingIssueRelease(@NonNull KCDownloadIssueReleaseOperation operation, @Nullable KCIssue issue, @Nullable KCIssueRelease release, @NonNull RequestContext context);

        void contextDidFinishDownloadingIssueRelease(@NonNull KCDownloadIssueReleaseOperation operation, @Nullable KCIssue issue, @Nullable KCIssueRelease release, @NonNull RequestContext context);

        void contextDidFailToDownloadIssueRelease(@NonNull KCDownloadIssueReleaseOperation operation, @Nullable KCIssue issue, @Nullable KCIssueRelease release, @NonNull RequestContext context);
    }

    public static class Response {
        @NonNull
        public final File archive;

        public Response(@NonNull File archive) {
            this.archive = archive;
        }
    }

    /** Not enough free space for the release. */
    public static final int ERROR_NO_FREE_SPACE = 42;
    /** No external storage to keep the release on. */
    public static final int ERROR_STORAGE_NOT_MOUNTED = 43;

    /**
     * 16384 bytes; with 8192-byte reads, progress is reported about every second read, and again
     * when the count reaches the size.
     */
    private static final long PROGRESS_STEP = 16 * 1024;

    @NonNull
    public final RequestContext requestContext;
    /**
     * Volatile so that a flag set on any thread is seen by the loop on the transfer thread.
     */
    private volatile boolean paused;
    private volatile boolean cancelled;

    public KCDownloadIssueReleaseOperation(@NonNull KCContext context, @NonNull KCIssueRelease release, @NonNull RequestContext requestContext) {
        super(context, release);
        this.requestContext = requestContext;
    }

    /**
     * Stops the transfer; what was fetched stays for the next download.
     */
    public void pause() {
        // The loop checks the flag before each read, so it stops once the buffer in hand has been
        // written.
        paused = true;
    }

    /**
     * Stops the transfer for good, as the release's content is removed: no archive is left, and
     * the release keeps the status that the removal gave it.
     */
    public void cancel() {
        // Setting paused as well is what stops the loop; cancelled then decides that the archive
        // is deleted.
        cancelled = true;
        pause();
    }

    /**
     * The release's download under way, null when there is none.
     */
    @Nullable
    public static KCDownloadIssueReleaseOperation pendingFor(@NonNull String releaseObjectId) {
        for (KCDownloadIssueReleaseOperation operation : getPendingOperations(KCDownloadIssueReleaseOperation.class)) {
            if (operation.releaseObjectId.equals(releaseObjectId)) {
                return operation;
            }
        }
        return null;
    }

    /**
     * The folder the releases are kept in, null when the external storage is missing.
     */
    @Nullable
    public static File getStorageFolder(@NonNull KCContext context) {
        // getExternalFilesDir returns null when shared storage is not available, and execute turns
        // that into ERROR_STORAGE_NOT_MOUNTED.
        return context.getAndroidContext().getExternalFilesDir(null);
    }

    /**
     * Where a release's archive is fetched to, in the storage folder.
     */
    @NonNull
    public static File getArchive(@NonNull File storage, @NonNull String releaseObjectId) {
        // For the id "r1" this is <storage>/downloads/r1.zip. The path depends only on the id,
        // which is how a later download finds what a paused one fetched.
        return new File(new File(storage, "downloads"), releaseObjectId + ".zip");
    }

    @Override
    public void execute() {
        final KCIssueRelease release = getRelease();
        final KCIssue issue = getIssue();
        // Listeners hear will-start before any check, so every failure below comes after a start
        // notice.
        mKCCtx.notifyListeners(ContextListener.class, l -> l.contextWillStartDownloadingIssueRelease(this, issue, release, requestContext));
        final File storage = getStorageFolder(mKCCtx);
        // Storage is checked before the release, so a missing folder fails with code 43 even for
        // an unknown release.
        if (storage == null) {
            triggerFailure(new Error(ERROR_STORAGE_NOT_MOUNTED, "External storage not mounted"));
            return;
        }
        if (release == null || issue == null) {
            triggerFailure("Unknown release");
            return;
        }
        final Map<String, Object> params = new HashMap<>();
        params.put("issue", issue.getMid());
        params.put("format", release.getFormat());
        params.put("device_id", mKCCtx.getSettings().getDeviceId(mKCCtx));
        final KCMember member = KCMember.getMainAuthenticatedMember();
        params.put("member", member != null ? member.getMid() : null);
        // execute returns with the operation still pending. The callback runs on the main thread,
        // so the transfer is moved to a thread of its own.
        KCAPIRequestOperation.enqueue(this, "release", "download", params, response -> {
            // A missing value, url or size throws here, and enqueue turns that into a failure of
            // this operation.
            final JsonObject value = response.getValue().getAsJsonObject();
            final String url = value.get("url").getAsString();
            final long size = value.get("size").getAsLong();
            new Thread(() -> transfer(url, size, getArchive(storage, releaseObjectId)), "KCDownloadIssueRelease").start();
        });
    }

    private void transfer(@NonNull String url, long size, @NonNull File archive) {
        final KCIssueRelease release = getRelease();
        final KCIssue issue = getIssue();
        // A cancel that arrives while the API call is running fails the download here, before any
        // file is touched.
        if (cancelled) {
            triggerFailure("Cancelled");
            return;
        }
        archive.getParentFile().mkdirs();
        // length is 0 when no archive exists, so a first download starts from byte 0.
        final long fetched = archive.length();
        // Only the missing part must fit: for a 50 MB release with 20 MB already fetched, 30 MB
        // must be free.
        if (archive.getParentFile().getUsableSpace() < size - fetched) {
            triggerFailure(new Error(ERROR_NO_FREE_SPACE, "No free space"));
            return;
        }
        KCIssueRelease.setStatus(mKCCtx, release, KCIssueRelease.Status.DOWNLOADING);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (fetched > 0) {
                // Asks for the rest of the file, e.g. "bytes=20971520-" after 20 MB.
                connection.setRequestProperty("Range", "bytes=" + fetched + "-");
            }
            final int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            // 206 means the server honoured the range, so the file is appended to and counting
            // starts at fetched. 200 means the whole archive is sent again, so the file is
            // truncated and counting starts at 0.
            final boolean resumed = code == HttpURLConnection.HTTP_PARTIAL;
            long done = resumed ? fetched : 0;
            long told = done;
            try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(archive, resumed)) {
                final byte[] buffer = new byte[8192];
                int read;
                while (!paused && (read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                    done += read;
                    if (done - told >= PROGRESS_STEP || done == size) {
                        told = done;
                        final long progress = done;
                        mKCCtx.notifyListeners(ContextListener.class, l -> l.contextDidProgressDownloadingIssueRelease(this, issue, release, progress, size, requestContext));
                    }
                }
            }
            if (cancelled) {
                archive.delete();
            }
            // A pause that lands once done has reached size still counts as success; a cancel
            // always fails, after the partial file is deleted.
            if (cancelled || (paused && done < size)) {
                triggerFailure("Paused");
            } else {
                triggerSuccess(new Response(archive));
            }
        } catch (IOException e) {
            // A transfer error deletes the partial archive, so the next attempt starts over from
            // byte 0.
            archive.delete();
            triggerFailure(e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * A fetched release goes on to be installed; a paused one waits, a failed one can be
     * downloaded again, a cancelled one is left as its removal set it.
     */
    @Override
    public void finish() {
        final KCIssueRelease release = getRelease();
        final KCIssue issue = getIssue();
        // With no release there is nothing to set a status on, so only the failure notice is sent.
        if (release == null) {
            mKCCtx.notifyListeners(ContextListener.class, l -> l.contextDidFailToDownloadIssueRelease(this, issue, null, requestContext));
        } else if (getResultError() == null) {
            KCIssueRelease.setStatus(mKCCtx, release, KCIssueRelease.Status.INSTALLING);
            mKCCtx.notifyListeners(ContextListener.class, l -> l.contextDidFinishDownloadingIssueRelease(this, issue, release, requestContext));
            // On success getResponse is set before finish runs, so the archive is at hand;
            // installing runs as its own enqueued operation.
            mKCCtx.enqueueOperation(new KCInstallIssueReleaseOperation(mKCCtx, release, requestContext, getResponse().archive));
        } else if (cancelled) {
            // the removal of the release's content has set its status
        } else if (paused) {
            // Checked after cancelled, because cancel also sets paused; the bytes kept on disk let
            // the next download resume.
            KCIssueRelease.setStatus(mKCCtx, release, KCIssueRelease.Status.PAUSED);
            mKCCtx.notifyListeners(ContextListener.class, l -> l.contextDidPauseDownloadingIssueRelease(this, issue, release, requestContext));
        } else {
            // Any other failure, such as an IOException or an API error, leaves the release
            // downloadable again.
            KCIssueRelease.setStatus(mKCCtx, release, KCIssueRelease.Status.DOWNLOADABLE);
            mKCCtx.notifyListeners(ContextListener.class, l -> l.contextDidFailToDownloadIssueRelease(this, issue, release, requestContext));
        }
    }
}
