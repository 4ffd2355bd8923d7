package com.evdarix.mlks.core.ui.issue;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.mlks.core.KSRootActivity;
import com.evdarix.mlks.core.utilities.issue.KSIssueTracker;

/**
 * Over a cover: a veil and a spinner while the issue's release is queued, downloading, paused or
 * being installed.
 */
public final class KSCoverOverlayView extends FrameLayout implements KCIssueRelease.ContextListener {

    @NonNull
    public final KSRootActivity activity;
    @NonNull
    public final ProgressBar progressBar;
    @Nullable
    public KCIssue issue;

    public KSCoverOverlayView(@NonNull KSRootActivity activity) {
        super(activity);
        this.activity = activity;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(activity);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        update(null);
    }

    public void setIssue(@Nullable KCIssue issue) {
        KSIssueTracker tracker = KSIssueTracker.getInstance(activity.getKCContext());
        if (this.issue != null) {
            tracker.removeListener(this.issue, this);
        }
        this.issue = issue;
        KCIssueRelease release = null;
        if (issue != null) {
            release = KCIssue.getDefaultRelease(activity.getKCContext(), issue);
            tracker.addWeakListener(issue, release, this);
        }
        update(release);
    }

    @Override
    public void contextDidChangeStatusOfIssueRelease(@Nullable KCIssue issue, @Nullable KCIssueRelease release, @NonNull KCIssueRelease.Status fromStatus) {
        update(release);
    }

    private void update(@Nullable KCIssueRelease release) {
        KCIssueRelease.Status status = release == null ? KCIssueRelease.Status.NONE : KCIssueRelease.getStatus(release);
        boolean busy = status == KCIssueRelease.Status.QUEUED || status == KCIssueRelease.Status.DOWNLOADING
                || status == KCIssueRelease.Status.PAUSED || status == KCIssueRelease.Status.INSTALLING;
        setBackgroundColor(busy ? Color.argb(128, 255, 255, 255) : Color.TRANSPARENT);
        progressBar.setVisibility(busy && status != KCIssueRelease.Status.PAUSED ? VISIBLE : GONE);
    }
}
