package com.tornerix.androidsdk.aggregator;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.tornerix.androidsdk.request.RequestType;

/**
 * Krux Core SDK. This is the public API of the SDK.
 */
@SuppressWarnings("unused")
public class KruxEventAggregator {
    private static final String TAG = "KruxEventAggregator";

    /**
     * Initialize the SDK.
     *
     * @param context       Context.
     * @param publisherUuid Krux Publisher UUID.
     * @param segments      Krux Segment names:values.
     * @param isDebug       Debug flag.
     */
    public static void initialize(Context context, String publisherUuid, KruxSegments segments, boolean isDebug) {
        // Every initialize overload forwards to initCore and passes null for siteName, userId or
        // callback when the overload doesn't take them.
        initCore(context, publisherUuid, segments, isDebug, null, null, null);
    }

    /**
     * Initialize the SDK.
     *
     * @param context            Context.
     * @param publisherUuid      Krux Publisher UUID.
     * @param segments           Krux Segment names:values.
     * @param isDebug            Debug flag.
     * @param callback KruxConsentCallback used to handle consent request
     */
    public static void initialize(Context context, String publisherUuid, KruxSegments segments, boolean isDebug,
                                  KruxConsentCallback callback) {
        initCore(context, publisherUuid, segments, isDebug, null, null, callback);
    }

    /**
     * Initialize the SDK.
     *
     * @param context          Context.
     * @param publisherUuid    Krux Publisher UUID.
     * @param segments         Krux Segment names:values.
     * @param isDebug          Debug flag.
     * @param callback KruxConsentCallback used to handle consent request
     * @param siteName         Site name.
     * @param userId           User ID.
     */
    public static void initialize(Context context, String publisherUuid, KruxSegments segments, boolean isDebug,
                                  String siteName, String userId, KruxConsentCallback callback) {
        initCore(context, publisherUuid, segments, isDebug, siteName, userId, callback);
    }

    /**
     * Initialize the SDK.
     *
     * @param context          Context.
     * @param publisherUuid    Krux Publisher UUID.
     * @param segments         Krux Segment names:values.
     * @param isDebug          Debug flag.
     * @param siteName         Site name.
     * @param userId           User ID.
     */
    public static void initialize(Context context, String publisherUuid, KruxSegments segments, boolean isDebug,
                                  String siteName, String userId) {
        initCore(context, publisherUuid, segments, isDebug, siteName, userId, null);
    }

    /**
     * Synchronized on the class, so concurrent initialize calls run one at a time. Only context is
     * checked here; the other arguments go to the core unchecked.
     */
    private synchronized static void initCore(Context context, String publisherUuid, KruxSegments segments, boolean isDebug,
                                              String siteName, String userId, KruxConsentCallback callback) {

        // A null context logs and returns before the core is touched, so no settings are applied.
        if (context == null) {
            Log.e(TAG, "Application Context is null. Can't initialize Krux SDK.");
            return;
        }

        // The context is set before the settings are passed, so the core already holds it when
        // initialize runs.
        AggregatorCore aggregatorCore = AggregatorCore.getInstance();

        // Set the application context.
        aggregatorCore.setContext(context);

        // Pass the publisher settings to the core.
        aggregatorCore.initialize(publisherUuid, segments, isDebug, siteName, userId, callback);
    }

    /**
     * Log an event.
     *
     * @param name Event name.
     */
    public static void logEvent(String name) {
        // The event methods only wrap their arguments in an event object and hand it to addEvent.
        // They do not check that initialize ran; that is left to AggregatorCore.
        LogEvent event = new LogEvent(name);
        AggregatorCore.getInstance().addEvent(event);
    }

    /**
     * Track a page view.
     *
     * @param page      Page name.
     * @param pageBundle Bundle where page parameters can be defined.
     */
    public static void trackPageView(String page, Bundle pageBundle, Bundle userParameters) {
        PageViewEvent event = new PageViewEvent(page, pageBundle, userParameters);
        AggregatorCore.getInstance().addEvent(event);
    }

    /**
     * Fire an event.
     *
     * @param name Event name.
     * @param eventBundle  Event parameters bundle.
     */
    public static void fireEvent(String name, Bundle eventBundle) {
        CustomEvent event = new CustomEvent(name, eventBundle);
        AggregatorCore.getInstance().addEvent(event);
    }

    /**
     * Log a user transaction.
     *
     * @param transactionBundle Bundle where transaction item parameters can be defined.
     */
    public static void transaction(Bundle transactionBundle) {
        TransactionEvent event = new TransactionEvent(transactionBundle);
        AggregatorCore.getInstance().addEvent(event);
    }

    /**
     * Krux consent get
     *
     * @param params Bundle where params can be defined.
     */
    public static void consentGetRequest(Bundle params) {
        // The four request methods differ only in the RequestType they pass with the bundle.
        AggregatorCore.getInstance().sendRequest(params, RequestType.CONSENT_GET);
    }

    /**
     * Krux consent set
     *
     * @param params Bundle where params can be defined.
     */
    public static void consentSetRequest(Bundle params) {
        AggregatorCore.getInstance().sendRequest(params, RequestType.CONSENT_SET);
    }

    /**
     * Krux consumer Remove request
     *
     * @param params Bundle where params can be defined.
     */
    public static void consumerRemoveRequest(Bundle params) {
        AggregatorCore.getInstance().sendRequest(params, RequestType.CONSUMER_REMOVE);
    }

    /**
     * Krux consumer portability request
     *
     * @param params Bundle where params can be defined.
     */
    public static void consumerPortabilityRequest(Bundle params) {
        AggregatorCore.getInstance().sendRequest(params, RequestType.CONSUMER_PORTABILITY);
    }

    /**
     * Close the SDK.
     */
    public static void close() {
        AggregatorCore.getInstance().close();
    }

    /**
     * Return the publisher UUID.
     *
     * @return Public Krux UUID.
     */
    public static String getPublisherUuid() {
        // Each getter reads the field from the core's config at call time; nothing is cached in
        // this class.
        return AggregatorCore.getInstance().getConfig().publisherUuid;
    }

    /**
     * Return the Krux pixel endpoint.
     *
     * @return URL String.
     */
    public static String getPixel() {
        return AggregatorCore.getInstance().getConfig().pixelUrl;
    }

    /**
     * Return the Krux event endpoint.
     *
     * @return URL String.
     */
    public static String getEvent() {
        return AggregatorCore.getInstance().getConfig().eventUrl;
    }

    /**
     * Return the site name.
     *
     * @return Site name.
     */
    public static String getSite() {
        return AggregatorCore.getInstance().getConfig().siteName;
    }

    /**
     * Return the Krux transaction endpoint.
     *
     * @return URL String.
     */
    public static String getTransaction() {
        return AggregatorCore.getInstance().getConfig().transactionUrl;
    }

    /**
     * Return the Krux user data endpoint.
     *
     * @return URL String.
     */
    public static String getUserData() {
        return AggregatorCore.getInstance().getConfig().userDataUrl;
    }

    /**
     * Return the Krux opt out endpoint.
     *
     * @return URL String.
     */
    public static String getOptout() {
        return AggregatorCore.getInstance().getConfig().optoutUrl;
    }

    /**
     * Start the config and segments scheduler
     *
     */
    public static void startConfigAndSegmentsScheduler() {
        // The scheduler methods pass the core's configScheduler to static ConfigScheduler methods,
        // so they all act on the one scheduler held by AggregatorCore.getInstance().
        AggregatorCore.ConfigScheduler.start(AggregatorCore.getInstance().configScheduler);
    }

    /**
     * Cancel the config and segments scheduler
     *
     */
    public static void cancelConfigAndSegmentScheduler() {
        AggregatorCore.ConfigScheduler.cancel(AggregatorCore.getInstance().configScheduler);
    }

    /**
     * Sync the config and segments immediately
     *
     */
    public static void syncConfigAndSegmentsNow() {
        AggregatorCore.ConfigScheduler.syncNow(AggregatorCore.getInstance().configScheduler);
    }
}
