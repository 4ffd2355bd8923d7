/*
 * Collects usage statistics from application events into a pending list and sends them in batches
 * through a KC operation. Events add entries with up to four tags and a UTC timestamp. A
 * five-minute timer started in onSubscribe, and each APP_STOP event, trigger sendStats. A send
 * copies the pending list under its lock, enqueues the copy and removes those entries only on
 * success. The analytics consent flag, kept in sync with a preference stream from the constructor,
 * travels with each batch and does not block it.
 */
package com.evdarix.mlks.core.events.observers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.lib.mlkc.context.KCContext;
import com.evdarix.lib.mlkc.dependencies.managers.PreferencesManager;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.operations.base.KCBaseOperation;
import com.evdarix.lib.mlkc.operations.standard.KCSendAnalyticsStatsOperation;
import com.evdarix.lib.mlkc.utilities.logger.Log;
import com.evdarix.mlks.config.KSConfiguration;
import com.evdarix.mlks.core.KSApplication;
import com.evdarix.mlks.core.KSRootActivity;
import com.evdarix.mlks.core.events.KSEvent;
import com.evdarix.mlks.utils.Utils;

import io.reactivex.Flowable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public final class KSStatsObserver implements Observer<KSEvent>
{
    @NonNull public final static String TAG = "KSStatsObserver";

    @NonNull public final KSRootActivity       rootActivity;
    /**
     * Minute precision with a literal Z suffix; the constructor switches it to UTC so the suffix
     * matches the time written.
     */
    @NonNull public final SimpleDateFormat     dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.ENGLISH);
    /**
     * Pending entries. Entries are removed only when the send that carried them succeeds, so a
     * failed or skipped send keeps them for the next attempt.
     */
    @NonNull public final ArrayList<Map<String, Object>> statsInfos = new ArrayList<>();

    /**
     * True between onSubscribe and the end of the event stream.
     */
    public boolean subscribed      = false;
    /**
     * Periodic send subscription, created in onSubscribe and disposed in onError or onComplete.
     */
    private Disposable timer;
    /**
     * Stays false unless the constructor's preference subscription reports otherwise, which can
     * only happen when the application context is a KSApplication.
     */
    public boolean analyticsEnabled = false;

    public KSStatsObserver(@NonNull KSRootActivity rootActivity)
    {
        this.rootActivity = rootActivity;
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (rootActivity.getApplicationContext() instanceof KSApplication) {
            KSApplication app = (KSApplication) rootActivity.getApplicationContext();
            KSConfiguration configuration = app.getAppConfiguration();
            // Each change of the analytics preference is mapped through isAnalyticsAllowed before
            // it updates analyticsEnabled.
            app.getDependencies().
                    getPreferencesManager().
                    observe(PreferencesManager.KEY.ANALYTICS_ENABLED, false).
                    map(enabled -> isAnalyticsAllowed(configuration, enabled)).
                    subscribe(this::onAnalyticsConsentChanged,
                            KSStatsObserver::onAnalyticsConsentError);
        }
    }

    private void onAnalyticsConsentChanged(Boolean next) throws Exception
    {
        Log.d(TAG, "manageConsents: analytics: next: " + next);
        analyticsEnabled = next;
    }

    /**
     * True when the user enabled analytics or when consent handling is switched off. For example,
     * enabled false with consents disabled gives true, while enabled false with consents enabled
     * gives false.
     */
    public static Boolean isAnalyticsAllowed(KSConfiguration configuration, Boolean enabled) throws Exception
    {
        return enabled || !configuration.isConsentEnabled();
    }

    public static void onAnalyticsConsentError(Throwable error) throws Exception
    {
        Log.e(TAG, "manageConsents: analytics: error: " + error.getMessage());
    }

    /**
     * Null tags are left out of the map rather than stored as null. The list is locked because the
     * timer thread reads it while events add to it.
     */
    public final void addStat(@Nullable String tag1, @Nullable String tag2, @Nullable String tag3, @Nullable String tag4)
    {
        Map<String, Object> stat = new HashMap<>();
        if (tag1 != null) stat.put("tag1", tag1);
        if (tag2 != null) stat.put("tag2", tag2);
        if (tag3 != null) stat.put("tag3", tag3);
        if (tag4 != null) stat.put("tag4", tag4);
        stat.put("time", dateFormat.format(new Date()));
        synchronized (statsInfos) {
            statsInfos.add(stat);
        }
    }

    public final void sendStats()
    {
        final ArrayList<Map<String, Object>> batch;
        synchronized (statsInfos) {
            // Sending works on a snapshot, so entries added during the request stay pending and
            // the success handler never touches them.
            batch = new ArrayList<>(statsInfos);
        }
        // An empty list or no connection skips the send entirely and leaves every entry pending
        // for the next tick.
        if (!batch.isEmpty() && Utils.isConnected(rootActivity)) {
            KCContext context = rootActivity.getKCContext();
            KCSendAnalyticsStatsOperation operation = new KCSendAnalyticsStatsOperation(context);
            operation.setStatsInfos(batch);
            // sendStats does not gate on analyticsEnabled; it only hands the flag to the
            // operation.
            operation.setAnalyticsEnabled(analyticsEnabled);
            operation.setPrivateListener(new KCBaseOperation.Listener<KCSendAnalyticsStatsOperation, KCSendAnalyticsStatsOperation.Response>() {
                @Override
                public void onFailure(KCSendAnalyticsStatsOperation operation, KCBaseOperation.Error error) {
                    // A failure removes nothing, so the same entries go out again on the next
                    // send.
                    Log.e(TAG, "Error during stats aggregation.");
                }

                @Override
                public void onSuccess(KCSendAnalyticsStatsOperation operation, KCSendAnalyticsStatsOperation.Response response) {
                    synchronized (statsInfos) {
                        for (Map<String, Object> sent : batch) {
                            for (int i = 0; i < statsInfos.size(); i++) {
                                // Matching is by identity, so each sent map removes at most one
                                // entry, the one it was copied from, even when another pending
                                // entry has equal contents.
                                if (statsInfos.get(i) == sent) {
                                    statsInfos.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                }
            });
            context.enqueueOperation(operation);
        }
    }

    @Override
    public void onSubscribe(Disposable d)
    {
        subscribed = true;
        // 5 * 60 * 1000 = 300000 ms. The first send happens one full period after subscription,
        // not immediately. The timer is disposed when the events end (the activity's onDestroy).
        timer = Flowable.interval(5 * 60 * 1000, 5 * 60 * 1000,
                TimeUnit.MILLISECONDS).
                subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(@NonNull Long aLong) throws Exception {
                        // Runs on the interval's scheduler thread rather than the thread
                        // delivering events, which is why the pending list is synchronized.
                        sendStats();
                    }
        });
    }

    @Override
    public void onNext(KSEvent ksEvent)
    {
        switch (ksEvent.getEvent())
        {
            case APP_FIRST_START:
                addStat("APP_FIRST_START", null, null, null);
                break;
            case APP_START:
                addStat("APP_START", null, null, null);
                break;
            case APP_STOP:
                sendStats(); // Force send the statistic for the exit
                break;
            case CORE_PRESENT_READER:
            {
                // tag1 names the action, tag2 carries the issue's mid and tag3 the detail, which
                // here is the release format.
                KCIssueRelease release = (KCIssueRelease)ksEvent.getInfos().get("release");
                final KCIssue issue = release.getParentIssue();
                // Releases without a parent issue produce no entry.
                if (issue != null) {
                    addStat("APP_START_READER", issue.getMid(), release.getFormat(), null);
                }
                break;
            }
            case READER_MOVE_TO_PAGE:
            {
                // The page number is unboxed to int and written as decimal text, so page 12 is
                // stored as "12".
                final KCIssue issue = ((KCIssueRelease)ksEvent.getInfos().get("release")).getParentIssue();
                if (issue != null) {
                    addStat("READER_READ_PAGE", issue.getMid(),
                            String.valueOf((int)ksEvent.getInfos().get("page")),
                            null);
                }
                break;
            }
            case READER_OPEN_ARTICLE:
            {
                final KCIssue issue = ((KCIssueRelease)ksEvent.getInfos().get("release")).getParentIssue();
                if (issue != null) {
                    // The article detail is the "mid" entry of the nested article map.
                    addStat("READER_READ_ARTICLE", issue.getMid(),
                            (String)((Map)ksEvent.getInfos().get("article")).get("mid"),
                            null);
                }
                break;
            }
            case READER_OPEN_LINK:
            {
                final KCIssue issue = ((KCIssueRelease)ksEvent.getInfos().get("release")).getParentIssue();
                if (issue != null) {
                    addStat("READER_OPEN_LINK", issue.getMid(),
                            (String)ksEvent.getInfos().get("link"),
                            null);
                }
                break;
            }
            case READER_OPEN_SLIDESHOW:
            {
                final KCIssue issue = ((KCIssueRelease)ksEvent.getInfos().get("release")).getParentIssue();
                if (issue != null) {
                    addStat("READER_OPEN_SLIDESHOW", issue.getMid(),
                            (String)ksEvent.getInfos().get("slideshow"),
                            null);
                }
                break;
            }
            case READER_OPEN_VIDEO:
            {
                final KCIssue issue = ((KCIssueRelease)ksEvent.getInfos().get("release")).getParentIssue();
                if (issue != null) {
                    addStat("READER_OPEN_VIDEO", issue.getMid(),
                            (String)ksEvent.getInfos().get("video"),
                            null);
                }
                break;
            }
            // Other events, including APP_RESUME and APP_PAUSE, add nothing.
            default:
                break;
        }
    }

    @Override
    public void onError(Throwable e) {
        subscribed = false;
        // Stops the periodic sends; pending entries stay in the list.
        timer.dispose();
    }

    @Override
    public void onComplete() {
        subscribed = false;
        timer.dispose();
    }
}
