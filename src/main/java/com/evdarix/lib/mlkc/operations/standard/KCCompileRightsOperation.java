/*
 * Recompiles the stored rights through KCRightManager and reports each issue whose status the
 * recompilation changed. execute records every issue's status by objectId, runs compileRights, and
 * then compares each issue against that record. finish tells the ContextListener observers whether
 * the run failed or finished.
 */
package com.evdarix.lib.mlkc.operations.standard;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.dependencyinjection.manager.KCRightManager;
import com.evdarix.lib.mlkc.context.KCContext;
import com.evdarix.lib.mlkc.context.KCContextListener;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.operations.base.KCBaseOperation;
import com.evdarix.lib.mlkc.utilities.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Grants the issues the stored rights cover (all, or the one with {@link #issueMid}) and tells
 * the listeners of each issue whose status changed.
 */
public class KCCompileRightsOperation extends KCBaseOperation<KCCompileRightsOperation, KCCompileRightsOperation.Response> {

    /**
     * execute sends will-start before any work; finish sends did-finish or did-fail once the
     * outcome is set.
     */
    public interface ContextListener extends KCContextListener {
        void contextWillStartCompilingRights(@NonNull KCCompileRightsOperation operation);

        void contextDidFinishCompilingRights(@NonNull KCCompileRightsOperation operation);

        void contextDidFailCompilingRights(@NonNull KCCompileRightsOperation operation);
    }

    public static class Response {
    }

    @Nullable
    public String issueMid;

    public KCCompileRightsOperation(@NonNull KCContext context) {
        super(context, Worker.BACKGROUND);
    }

    @Nullable
    public String getIssueMid() {
        return issueMid;
    }

    public void setIssueMid(@Nullable String issueMid) {
        this.issueMid = issueMid;
    }

    @Override
    public void execute() {
        mKCCtx.notifyListeners(ContextListener.class, l -> l.contextWillStartCompilingRights(this));
        // Must be filled before compileRights runs, because it holds the statuses to compare
        // against afterwards.
        final Map<String, KCIssue.Status> statuses = new HashMap<>();
        for (KCIssue issue : Utils.getRealmInstance().where(KCIssue.class).findAll()) {
            statuses.put(issue.getObjectId(), KCIssue.getStatus(issue));
        }
        // issueMid is passed through as is. A RuntimeException here reaches the base class's
        // start, which triggers failure, so finish sends did-fail.
        KCRightManager.INSTANCE.compileRights(null, issueMid);
        for (KCIssue issue : Utils.getRealmInstance().where(KCIssue.class).findAll()) {
            final KCIssue.Status fromStatus = statuses.get(issue.getObjectId());
            // Only issues that existed before the recompilation and have a different status after
            // it are reported, each with its old status; new issues and unchanged ones are
            // skipped.
            if (fromStatus != null && fromStatus != KCIssue.getStatus(issue)) {
                mKCCtx.notifyListeners(KCIssue.ContextListener.class, l -> l.contextDidChangeStatusOfIssue(issue, fromStatus));
            }
        }
        triggerSuccess(new Response());
    }

    @Override
    public void finish() {
        // getResultError is already set when finish runs, because triggerFailure stores the error
        // before calling finish.
        if (getResultError() != null) {
            mKCCtx.notifyListeners(ContextListener.class, l -> l.contextDidFailCompilingRights(this));
        } else {
            mKCCtx.notifyListeners(ContextListener.class, l -> l.contextDidFinishCompilingRights(this));
        }
    }
}
