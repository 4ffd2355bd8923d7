/*
 * Persists one version of a title through Realm and adds static helpers for fetching its issues.
 * The fetching state is not stored: getFetchingstate scans the pending
 * KCFetchRemoteIssuesForVersionOperation instances and reports FETCHING while one carries this
 * version's mid. fetchIssues uses that check to skip a second request for the same mid. The last
 * fetch time is read from a setting whose key joins the operation's prefix with the mid.
 */
package com.evdarix.lib.mlkc.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.lib.mlkc.context.KCContext;
import com.evdarix.lib.mlkc.operations.base.KCBaseOperation;
import com.evdarix.lib.mlkc.operations.standard.KCFetchRemoteIssuesForVersionOperation;

import java.util.UUID;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * A version (edition) of a title, holding its issues.
 */
public class KCVersion extends RealmObject {

    /**
     * Computed on each call of getFetchingstate and never saved on the version; value is a fixed
     * numeric code for each state.
     */
    public enum FetchingState {
        IDLE(0),
        FETCHING(1);

        public final int value;

        FetchingState(int value) {
            this.value = value;
        }
    }

    /**
     * Each new instance draws a random UUID as its Realm primary key, so two versions with the
     * same mid are still separate rows.
     */
    @PrimaryKey
    @Required
    private String objectId = UUID.randomUUID().toString();
    /**
     * Fetch state and last fetch time both key on this value, so versions sharing a mid share
     * them.
     */
    private String mid;
    private String name;
    private boolean inCatalog;
    private int position;
    private boolean isMainVersion;
    private KCTitle parentTitle;

    public static void fetchIssues(@NonNull KCContext context, @NonNull KCVersion version) {
        fetchIssues(context, version, null);
    }

    /**
     * Fetches the version's issues from the catalogue, unless a fetch of them is already running.
     */
    public static void fetchIssues(@NonNull KCContext context, @NonNull KCVersion version,
                                   @Nullable KCBaseOperation.Listener<KCFetchRemoteIssuesForVersionOperation, KCFetchRemoteIssuesForVersionOperation.Response> listener) {
        // When the fetch is skipped, the listener given to this call is never set on any
        // operation, so it is not called.
        if (getFetchingstate(context, version) == FetchingState.FETCHING) {
            return;
        }
        final KCFetchRemoteIssuesForVersionOperation operation = new KCFetchRemoteIssuesForVersionOperation(context, version);
        operation.setListener(listener);
        context.enqueueOperation(operation);
    }

    @NonNull
    public static FetchingState getFetchingstate(@NonNull KCContext context, @NonNull KCVersion version) {
        // An operation leaves the pending list when it succeeds or fails, so the state turns back
        // to IDLE right after the fetch ends.
        for (KCFetchRemoteIssuesForVersionOperation operation : KCBaseOperation.getPendingOperations(KCFetchRemoteIssuesForVersionOperation.class)) {
            if (operation.versionMid.equals(version.mid)) {
                return FetchingState.FETCHING;
            }
        }
        return FetchingState.IDLE;
    }

    /**
     * When the version's issues were last fetched (ms since 1970), 0 when never.
     */
    public static long getLastFetchTime(@NonNull KCContext context, @NonNull KCVersion version) {
        // For a mid of "v7" the key is the prefix followed by "v7"; the stored text is parsed as a
        // count of milliseconds.
        final String time = KCSetting.getSetting(context, KCFetchRemoteIssuesForVersionOperation.LAST_FETCH_TIME_PREFIX + version.mid);
        return time != null ? Long.parseLong(time) : 0L;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getInCatalog() {
        return inCatalog;
    }

    public void setInCatalog(boolean inCatalog) {
        this.inCatalog = inCatalog;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean getIsMainVersion() {
        return isMainVersion;
    }

    public void setIsMainVersion(boolean isMainVersion) {
        this.isMainVersion = isMainVersion;
    }

    @Nullable
    public KCTitle getParentTitle() {
        return parentTitle;
    }

    public void setParentTitle(@Nullable KCTitle parentTitle) {
        this.parentTitle = parentTitle;
    }
}
