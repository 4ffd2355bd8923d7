/*
 * An issue cell: the cover fills the space, with a single line of text beneath it. setIssue first
 * clears the previous issue through recycle, then shows the new one and registers with the issue
 * tracker for status changes of the issue and its default release. Each status callback rebuilds
 * the text from the configuration. The nested Holder finds the issue view whether or not a
 * selectable wrapper surrounds it.
 */
package com.evdarix.mlks.core.ui.issue;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.mlks.config.KSConfiguration;
import com.evdarix.mlks.core.KSRootActivity;
import com.evdarix.mlks.core.ui.selectable.KSSelectableItemView;
import com.evdarix.mlks.core.utilities.issue.KSIssueTracker;

/**
 * An issue's cell: its cover, and under it the download status of an owned issue or its date.
 */
public final class KSIssueView extends LinearLayout implements KCIssue.ContextListener, KCIssueRelease.ContextListener {

    @NonNull
    public final KSRootActivity activity;
    @NonNull
    public final KSCoverView coverView;
    @NonNull
    public final TextView textView;
    /**
     * Not cleared by recycle, so getIssue keeps returning the last issue until setIssue is called
     * again.
     */
    @Nullable
    private KCIssue issue;

    public KSIssueView(@NonNull KSRootActivity activity) {
        super(activity);
        this.activity = activity;
        KSConfiguration configuration = activity.getAppConfiguration();
        setOrientation(VERTICAL);
        // The configuration's default spacing pads all four sides equally.
        int padding = configuration.themeDefaultSpacing(activity);
        setPadding(padding, padding, padding, padding);
        coverView = new KSCoverView(activity, 0);
        // A height of 0 with weight 1 lets the cover take all the height the text line leaves.
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        textView = new TextView(activity);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setSingleLine();
        // Long text is cut to one line and ends with an ellipsis.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Nullable
    public KCIssue getIssue() {
        return issue;
    }

    public void setIssue(@Nullable KCIssue issue) {
        // Runs even when the new issue is null, so a null issue leaves an empty cell with no
        // listener.
        recycle();
        // The field must be set before updateText, which reads it.
        this.issue = issue;
        if (issue == null) {
            return;
        }
        coverView.setIssue(issue);
        updateText();
        // Registers for both the issue and its default release, matching the two listener
        // interfaces this view implements.
        KSIssueTracker.getInstance(activity.getKCContext())
                .addWeakListener(issue, KCIssue.getDefaultRelease(activity.getKCContext(), issue), this);
    }

    @NonNull
    public KSCoverView getmCoverView() {
        return coverView;
    }

    public void recycle() {
        if (issue != null) {
            // Stops the tracker's callbacks for the current issue before the cell is reused.
            KSIssueTracker.getInstance(activity.getKCContext()).removeListener(issue, this);
        }
        coverView.recycle();
        textView.setText(null);
    }

    private void updateText() {
        if (issue != null) {
            // The shown text comes entirely from the configuration's issueViewTextForIssue.
            textView.setText(activity.getAppConfiguration().issueViewTextForIssue(activity, issue));
        }
    }

    @Override
    public void contextDidChangeStatusOfIssue(@Nullable KCIssue issue, @NonNull KCIssue.Status fromStatus) {
        // Reads the field, not the callback's issue argument.
        updateText();
    }

    /**
     * Any release status change rebuilds the same text.
     */
    @Override
    public void contextDidChangeStatusOfIssueRelease(@Nullable KCIssue issue, @Nullable KCIssueRelease release, @NonNull KCIssueRelease.Status fromStatus) {
        updateText();
    }

    /**
     * A cell of an issue list: the issue view itself, or the selectable view wrapping it.
     */
    public static class Holder extends RecyclerView.ViewHolder {

        public Holder(@NonNull View view) {
            super(view);
        }

        /**
         * The item view must be either a KSIssueView or a KSSelectableItemView whose content is
         * one. Anything else throws ClassCastException.
         */
        @NonNull
        public KSIssueView getIssueView() {
            return itemView instanceof KSSelectableItemView
                    ? (KSIssueView) ((KSSelectableItemView<?>) itemView).getContentView()
                    : (KSIssueView) itemView;
        }

        /**
         * Only valid for a wrapped cell. On a bare KSIssueView the cast throws.
         */
        @NonNull
        public KSSelectableItemView<?> getSelectableItemView() {
            return (KSSelectableItemView<?>) itemView;
        }
    }
}
