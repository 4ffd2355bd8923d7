/*
 * Draws a veil and a progress bar over a cover and follows one issue's default release. setIssue
 * moves the listener registration in the issue tracker from the previous issue to the new one.
 * Status callbacks go through update, which turns the release status into the veil, the bar's
 * visibility and its mode. Progress callbacks fill the bar once the total size is known. The other
 * download callbacks leave the view unchanged.
 */
package com.evdarix.mlks.core.ui.issue;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.lib.mlkc.context.RequestContext;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.operations.standard.KCDownloadIssueReleaseOperation;
import com.evdarix.mlks.core.KSRootActivity;
import com.evdarix.mlks.core.utilities.issue.KSIssueTracker;

/**
 * Over a cover: a veil and a progress bar while the issue's release is queued, downloading, paused
 * or being installed; the bar fills with the download's progress.
 */
public final class KSCoverOverlayView extends FrameLayout implements KCIssueRelease.ContextListener,
        KCDownloadIssueReleaseOperation.ContextListener {

    /**
     * Supplies the core context for the tracker, the configuration for padding and the view's
     * context.
     */
    @NonNull
    public final KSRootActivity activity;
    @NonNull
    public final ProgressBar progressBar;
    /**
     * The issue whose listener is registered now, or null when none is.
     */
    @Nullable
    public KCIssue issue;

    /**
     * The view fills its parent. The horizontal bar is centred vertically with side margins from
     * the theme's default padding. Its range is 0 to 100, so progress is set as a percentage.
     */
    public KSCoverOverlayView(@NonNull KSRootActivity activity) {
        super(activity);
        this.activity = activity;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        int padding = activity.getAppConfiguration().themeDefaultPadding(activity);
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        barParams.setMargins(padding, 0, padding, 0);
        addView(progressBar, barParams);
        // Starts hidden, with a transparent background, as for a release with no status.
        update(null);
    }

    /**
     * Calling this again with the same issue removes the listener and adds it again.
     */
    public void setIssue(@Nullable KCIssue issue) {
        KSIssueTracker tracker = KSIssueTracker.getInstance(activity.getKCContext());
        // The old issue's listener is removed first, so its events stop reaching this view before
        // it shows another issue.
        if (this.issue != null) {
            tracker.removeListener(this.issue, this);
        }
        this.issue = issue;
        KCIssueRelease release = null;
        if (issue != null) {
            // Only the default release is followed. Other releases of the issue do not change the
            // overlay.
            release = KCIssue.getDefaultRelease(activity.getKCContext(), issue);
            tracker.addWeakListener(issue, release, this);
        }
        // With a null issue the release stays null, and update hides the bar and clears the veil.
        update(release);
    }

    @Override
    public void contextDidChangeStatusOfIssueRelease(@Nullable KCIssue issue, @Nullable KCIssueRelease release, @NonNull KCIssueRelease.Status fromStatus) {
        update(release);
    }

    private void update(@Nullable KCIssueRelease release) {
        // A null release counts as NONE, which is not busy.
        KCIssueRelease.Status status = release == null ? KCIssueRelease.Status.NONE : KCIssueRelease.getStatus(release);
        boolean busy = status == KCIssueRelease.Status.QUEUED || status == KCIssueRelease.Status.DOWNLOADING
                || status == KCIssueRelease.Status.PAUSED || status == KCIssueRelease.Status.INSTALLING;
        // The veil is white at alpha 128 of 255, so it is about half opaque.
        setBackgroundColor(busy ? Color.argb(128, 255, 255, 255) : Color.TRANSPARENT);
        progressBar.setVisibility(busy ? VISIBLE : GONE);
        // Until the download tells its progress (and while installing) the bar runs on its own.
        progressBar.setIndeterminate(status != KCIssueRelease.Status.PAUSED && (status != KCIssueRelease.Status.DOWNLOADING || progressBar.getProgress() == 0));
        if (!busy) {
            // Resetting to 0 here makes the next download start indeterminate, because of the
            // getProgress() == 0 test above.
            progressBar.setProgress(0);
        }
    }

    @Override
    public void contextDidProgressDownloadingIssueRelease(@NonNull KCDownloadIssueReleaseOperation operation, @Nullable KCIssue issue,
                                                          @Nullable KCIssueRelease release, long bytesDownloaded, long totalBytes,
                                                          @NonNull RequestContext context) {
        // An unknown or zero total leaves the bar as it is and avoids dividing by zero.
        if (totalBytes > 0) {
            // An indeterminate bar ignores the progress set.
            progressBar.setIndeterminate(false);
            // The multiplication is done in long before dividing, and the integer division rounds
            // down. For example, 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000 =
            // 25, and 999 of 1000 bytes gives 99.
            progressBar.setProgress((int) (100 * bytesDownloaded / totalBytes));
        }
    }

    /**
     * Start, pause, finish and failure callbacks change nothing here. The busy state changes only
     * through the status callback.
     */
    @Override
    public void contextWillStartDownloadingIssueRelease(@NonNull KCDownloadIssueReleaseOperation operation, @Nullable KCIssue issue,
                                                        @Nullable KCIssueRelease release, @NonNull RequestContext context) {
    }

    @Override
    public void contextDidPauseDownloadingIssueRelease(@NonNull KCDownloadIssueReleaseOperation operation, @Nullable KCIssue issue,
                                                       @Nullable KCIssueRelease release, @NonNull RequestContext context) {
    }

    @Override
    public void contextDidFinishDownloadingIssueRelease(@NonNull KCDownloadIssueReleaseOperation operation, @Nullable KCIssue issue,
                                                        @Nullable KCIssueRelease release, @NonNull RequestContext context) {
    }

    @Override
    public void contextDidFailToDownloadIssueRelease(@NonNull KCDownloadIssueReleaseOperation operation, @Nullable KCIssue issue,
                                                     @Nullable KCIssueRelease release, @NonNull RequestContext context) {
    }
}
