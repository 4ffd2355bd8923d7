/*
 * Checks that an installed release's content path holds a readable manifest.json, then lets
 * listeners open it. The release and its issue are looked up again from the stored id in both
 * execute and finish. The cover view is held weakly so that this operation does not keep it alive,
 * and success passes it to the finish callback, or null if it has been collected.
 */
package com.evdarix.lib.mlkc.operations.standard;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.lib.mlkc.context.KCContext;
import com.evdarix.lib.mlkc.context.KCContextListener;
import com.evdarix.lib.mlkc.context.RequestContext;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Checks that an installed release can be read (its content path holds a readable release
 * manifest) and hands it, with the cover view the reader opens from, to the listeners that open
 * the reader.
 */
public class KCPrepareIssueReleaseForReadingOperation extends KCIssueReleaseOperation<KCPrepareIssueReleaseForReadingOperation, KCPrepareIssueReleaseForReadingOperation.Response> {

    public interface ContextListener extends KCContextListener {
        void contextWillStartPreparingForReadingIssueRelease(@NonNull KCPrepareIssueReleaseForReadingOperation operation, @Nullable KCIssue issue, @Nullable KCIssueRelease release, @NonNull RequestContext context);

        void contextDidFinishPreparingForReadingIssueRelease(@NonNull KCPrepareIssueReleaseForReadingOperation operation, @Nullable KCIssue issue, @Nullable KCIssueRelease release, @NonNull RequestContext context, @Nullable ImageView issueCoverImageView);

        void contextDidFailToPrepareForReadingIssueRelease(@NonNull KCPrepareIssueReleaseForReadingOperation operation, @Nullable KCIssue issue, @Nullable KCIssueRelease release, @NonNull RequestContext context);
    }

    public static class Response {
    }

    @NonNull
    public final RequestContext requestContext;
    @NonNull
    private final WeakReference<ImageView> heroView;

    public KCPrepareIssueReleaseForReadingOperation(@NonNull KCContext context, @NonNull KCIssueRelease release,
                                                    @NonNull RequestContext requestContext, @Nullable ImageView heroView) {
        super(context, release);
        this.requestContext = requestContext;
        // A null view is accepted and simply yields null later.
        this.heroView = new WeakReference<>(heroView);
    }

    @Override
    public void execute() {
        final KCIssueRelease release = getRelease();
        mKCCtx.notifyListeners(ContextListener.class, l -> l.contextWillStartPreparingForReadingIssueRelease(this, getIssue(), release, requestContext));
        final String contentPath = release != null ? release.getContentPath() : null;
        // A missing release gives a null path and fails here too; only the manifest's readability
        // is checked, not its content.
        if (contentPath == null || !new File(contentPath, "manifest.json").canRead()) {
            triggerFailure("Release content unreadable: " + contentPath);
            return;
        }
        triggerSuccess(new Response());
    }

    @Override
    public void finish() {
        // Looked up again because finish runs after execute, and the stored release may have been
        // removed in between.
        final KCIssueRelease release = getRelease();
        final KCIssue issue = getIssue();
        if (getResultError() == null) {
            mKCCtx.notifyListeners(ContextListener.class, l -> l.contextDidFinishPreparingForReadingIssueRelease(this, issue, release, requestContext, heroView.get()));
        } else {
            mKCCtx.notifyListeners(ContextListener.class, l -> l.contextDidFailToPrepareForReadingIssueRelease(this, issue, release, requestContext));
        }
    }
}
