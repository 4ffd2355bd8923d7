package com.evdarix.lib.mlkc.operations.standard;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.lib.mlkc.context.KCContext;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.operations.base.KCBaseOperation;
import com.evdarix.lib.mlkc.utilities.Utils;

/**
 * An operation on one release (download, install, prepare, remove): it keeps the release's id and
 * looks the release and its issue up when it needs them.
 */
public abstract class KCIssueReleaseOperation<O extends KCIssueReleaseOperation<O, R>, R> extends KCBaseOperation<O, R> {

    @NonNull
    public final String releaseObjectId;

    public KCIssueReleaseOperation(@NonNull KCContext context, @NonNull KCIssueRelease release) {
        super(context, Worker.BACKGROUND);
        this.releaseObjectId = release.getObjectId();
    }

    @Nullable
    public KCIssueRelease getRelease() {
        return Utils.getRealmInstance().where(KCIssueRelease.class).equalTo("objectId", releaseObjectId).findFirst();
    }

    @Nullable
    public KCIssue getIssue() {
        final KCIssueRelease release = getRelease();
        return release != null ? release.getParentIssue() : null;
    }
}
