/*
 * Builds one request body from the device id, the analytics flag and a copy of the stats list, and
 * hands it to the API request queue. Success is triggered only from that request's answer, with an
 * empty Response.
 */
package com.evdarix.lib.mlkc.operations.standard;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.lib.mlkc.context.KCContext;
import com.evdarix.lib.mlkc.operations.apirequest.KCAPIRequestOperation;
import com.evdarix.lib.mlkc.operations.base.KCBaseOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the gathered app and reader stats ({tag1..tag4, time}) to the kiosk's API (stats/send)
 * with the device id and whether the user allows analytics.
 */
public class KCSendAnalyticsStatsOperation extends KCBaseOperation<KCSendAnalyticsStatsOperation, KCSendAnalyticsStatsOperation.Response> {

    public static class Response {
    }

    /**
     * Each map is one stat entry. The setter replaces the whole list; with the default empty list,
     * an empty stats array is still sent.
     */
    @NonNull
    private List<Map<String, Object>> statsInfos = new ArrayList<>();
    private boolean analyticsEnabled;

    public KCSendAnalyticsStatsOperation(@NonNull KCContext context) {
        super(context, Worker.BACKGROUND);
    }

    public void setStatsInfos(@NonNull List<Map<String, Object>> statsInfos) {
        this.statsInfos = statsInfos;
    }

    public void setAnalyticsEnabled(boolean analyticsEnabled) {
        this.analyticsEnabled = analyticsEnabled;
    }

    /**
     * The stats observer's name for the operation's listener.
     */
    public void setPrivateListener(@Nullable Listener<KCSendAnalyticsStatsOperation, Response> listener) {
        setListener(listener);
    }

    @Override
    public void execute() {
        final Map<String, Object> params = new HashMap<>();
        params.put("device_id", mKCCtx.getSettings().getDeviceId(mKCCtx));
        params.put("analytics_enabled", analyticsEnabled);
        // Copied here, so the list sent is fixed at this point even if the caller's list changes
        // afterwards.
        params.put("stats", new ArrayList<>(statsInfos));
        // The answer's content is not read; receiving it is enough to finish with an empty
        // Response.
        KCAPIRequestOperation.enqueue(this, "stats", "send", params, response -> triggerSuccess(new Response()));
    }

    @Override
    public void finish() {
    }
}
