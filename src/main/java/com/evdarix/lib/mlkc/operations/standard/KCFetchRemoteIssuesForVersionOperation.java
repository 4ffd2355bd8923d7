/*
 * Fetches the issues of one version, saves them through KCFetchRemoteCategoriesOperation.saveIssue
 * in a single transaction, optionally compiles rights for that version, and records the fetch time
 * under a per-version setting key. Only the version's mid is kept from the constructor, and the
 * version is looked up again inside the transaction. Listeners hear of the start in execute and of
 * the outcome in finish.
 */
package com.evdarix.lib.mlkc.operations.standard;

import androidx.annotation.NonNull;

import com.evdarix.dependencyinjection.manager.KCRightManager;
import com.evdarix.lib.mlkc.context.KCContext;
import com.evdarix.lib.mlkc.context.KCContextListener;
import com.evdarix.lib.mlkc.context.KCContextSettings;
import com.evdarix.lib.mlkc.model.KCSetting;
import com.evdarix.lib.mlkc.model.KCVersion;
import com.evdarix.lib.mlkc.operations.apirequest.KCAPIRequestOperation;
import com.evdarix.lib.mlkc.operations.base.KCBaseOperation;
import com.evdarix.lib.mlkc.utilities.Utils;
import com.evdarix.networking.v4.model.dto.issue.IssueV4Response;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the last issues of a version (as many as the settings' issues by version), stores them
 * with their releases and add-ins, and, with raw rights on, grants them from the stored raw rights.
 */
public class KCFetchRemoteIssuesForVersionOperation extends KCBaseOperation<KCFetchRemoteIssuesForVersionOperation, KCFetchRemoteIssuesForVersionOperation.Response> {

    public interface ContextListener extends KCContextListener {
        void contextWillStartFetchingRemoteIssuesForVersion(@NonNull KCFetchRemoteIssuesForVersionOperation operation);

        void contextDidFinishFetchingRemoteIssuesForVersion(@NonNull KCFetchRemoteIssuesForVersionOperation operation);

        void contextDidFailToFetchRemoteIssuesForVersion(@NonNull KCFetchRemoteIssuesForVersionOperation operation);
    }

    public static class Response {
    }

    /**
     * KCSetting key (with the version's mid) of the last fetch time.
     */
    public static final String LAST_FETCH_TIME_PREFIX = "issues_last_fetch_time_";

    @NonNull
    public final String versionMid;

    public KCFetchRemoteIssuesForVersionOperation(@NonNull KCContext context, @NonNull KCVersion version) {
        super(context, Worker.BACKGROUND);
        // Only the mid is kept, so the version is found afresh in the Realm instance of the thread
        // that runs the callback.
        versionMid = version.getMid();
    }

    @Override
    public void execute() {
        mKCCtx.notifyListeners(ContextListener.class, l -> l.contextWillStartFetchingRemoteIssuesForVersion(this));
        final KCContextSettings settings = mKCCtx.getSettings();
        final Map<String, Object> params = new HashMap<>();
        params.put("version", versionMid);
        params.put("device_id", settings.getDeviceId(mKCCtx));
        params.put("accept_formats", settings.getReleaseFormats());
        params.put("with_add_ins", true);
        params.put("with_product_ids", Collections.singletonList(settings.getPaymentServiceProvider()));
        // limit reuses the same configured count that the catalog request uses for issues by
        // version.
        params.put("limit", settings.getIssuesByVersionFromRemoteCatalog());
        KCAPIRequestOperation.enqueue(this, "issue", "retrieve", params, response -> {
            final IssueV4Response[] issues = new Gson().fromJson(response.getValue(), IssueV4Response[].class);
            // A one-slot array carries the version's object id out of the transaction lambda,
            // which can only capture effectively final locals.
            final String[] versionObjectId = new String[1];
            Utils.getRealmInstance().executeTransaction(realm -> {
                final KCVersion version = realm.where(KCVersion.class).equalTo("mid", versionMid).findFirst();
                // An unknown mid throws inside the transaction, which Realm cancels before
                // rethrowing. No issue is saved, and the rights, the fetch time and the success
                // call are all skipped.
                if (version == null) {
                    throw new IllegalStateException("Unknown version " + versionMid);
                }
                versionObjectId[0] = version.getObjectId();
                // Positions restart at 0 and follow the order of the answer, as in the catalog
                // save.
                for (int position = 0; position < issues.length; position++) {
                    KCFetchRemoteCategoriesOperation.saveIssue(realm, issues[position], position, version);
                }
            });
            // Rights are compiled after the transaction has committed, so they are compiled
            // against the issues just saved.
            if (settings.isRawRightsEnabled()) {
                KCRightManager.INSTANCE.compileRights(versionObjectId[0], null);
            }
            // The key is the prefix plus the mid, for example issues_last_fetch_time_v1. The value
            // is milliseconds since the epoch, stored as text.
            KCSetting.setSetting(mKCCtx.getAndroidContext(), LAST_FETCH_TIME_PREFIX + versionMid, String.valueOf(System.currentTimeMillis()));
            triggerSuccess(new Response());
        });
    }

    @Override
    public void finish() {
        if (getResultError() != null) {
            mKCCtx.notifyListeners(ContextListener.class, l -> l.contextDidFailToFetchRemoteIssuesForVersion(this));
        } else {
            mKCCtx.notifyListeners(ContextListener.class, l -> l.contextDidFinishFetchingRemoteIssuesForVersion(this));
        }
    }
}
