package com.tornerix.androidsdk.aggregator;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.tornerix.androidsdk.config.ConfigData;
import com.tornerix.androidsdk.config.ConfigParser;
import com.tornerix.androidsdk.g.KruxLogger;
import com.tornerix.androidsdk.g.PlaceholderPatterns;
import com.tornerix.androidsdk.g.RequestUrl;
import com.tornerix.androidsdk.g.HttpResponse;
import com.tornerix.androidsdk.a.LoggerConfig;
import com.tornerix.androidsdk.request.RequestType;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;

/**
 * The SDK's core: holds the publisher settings and the config, queues the events and sends them
 * as HTTP GET requests to the config's endpoints. All of its work runs on one worker thread, in
 * call order.
 * <p>
 * The config is fetched from the location held by the system property {@link #CONFIG_URL_PROPERTY},
 * in which {KPUB_ID} stands for the publisher UUID. Until a config is loaded, events stay queued.
 */
public class AggregatorCore {
    private static final String TAG = "AggregatorCore";

    /** The system property that holds the config's location. */
    public static final String CONFIG_URL_PROPERTY = "krux.config.url";
    private static final long POLLING_INTERVAL_MINUTES = 30;
    private static final long CLOSE_TIMEOUT_SECONDS = 30;

    private static AggregatorCore instance;

    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });
    public final ConfigScheduler configScheduler = new ConfigScheduler(this);

    private final LinkedList<AggregatorEvent> queue = new LinkedList<>();
    private int queuedBytes;
    private volatile ConfigData config = new ConfigData();
    private boolean configLoaded;

    private Context context;
    private String publisherUuid;
    private String siteName;
    private String userId;
    private KruxSegments segments;
    private KruxConsentCallback callback;
    private boolean isDebug;

    public static synchronized AggregatorCore getInstance() {
        if (instance == null) {
            instance = new AggregatorCore();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Takes the publisher settings and fetches the config; the events queued so far are sent once
     * it is loaded.
     */
    public void initialize(String publisherUuid, KruxSegments segments, boolean isDebug, String siteName,
                           String userId, KruxConsentCallback callback) {
        worker.execute(() -> {
            this.publisherUuid = publisherUuid;
            this.segments = segments;
            this.isDebug = isDebug;
            this.siteName = siteName;
            this.userId = userId;
            this.callback = callback;
            ConfigData initial = new ConfigData();
            initial.publisherUuid = publisherUuid;
            initial.siteName = siteName;
            config = initial;
            configLoaded = false;
            sync();
        });
    }

    /**
     * Queues the event and sends the queue. Past the queue size of QueueSettings, the oldest events
     * are dropped.
     */
    public void addEvent(AggregatorEvent event) {
        worker.execute(() -> {
            if (!event.isValid()) {
                Log.e(TAG, "Invalid event, not sent: " + event.parameters());
                return;
            }
            queue.add(event);
            queuedBytes += size(event);
            while (queuedBytes > QueueSettings.getInstance().getQueueSizeKb() * 1024 && !queue.isEmpty()) {
                queuedBytes -= size(queue.removeFirst());
            }
            flush();
        });
    }

    /**
     * Sends a consent or consumer request to its endpoint and hands the answer to the consent
     * callback.
     */
    public void sendRequest(Bundle params, RequestType type) {
        worker.execute(() -> {
            String endpoint = configLoaded ? endpoint(type) : null;
            if (endpoint == null) {
                Log.e(TAG, "No Krux endpoint for " + type);
                return;
            }
            HttpResponse response = get(endpoint, params);
            if (response != null && callback != null) {
                callback.onResponse(type, response.statusCode, response.body);
            }
        });
    }

    /**
     * Stops the config polling and sends the queued events, waiting for them.
     */
    public void close() {
        ConfigScheduler.cancel(configScheduler);
        try {
            worker.submit(this::flush).get(CLOSE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            Log.e(TAG, "Krux queue not sent at close: " + e);
        }
    }

    public ConfigData getConfig() {
        return config;
    }

    private String endpoint(RequestType type) {
        switch (type) {
            case CONSENT_GET:
                return config.consentGetUrl;
            case CONSENT_SET:
                return config.consentSetUrl;
            case CONSUMER_REMOVE:
                return config.removeUrl;
            default:
                return config.portabilityUrl;
        }
    }

    /** Fetches the config, then the segments, and sends the queue. */
    private void sync() {
        String location = System.getProperty(CONFIG_URL_PROPERTY);
        if (publisherUuid == null || location == null) {
            Log.e(TAG, "No publisher UUID or config location: Krux config not fetched.");
            return;
        }
        ConfigData loaded = null;
        HttpResponse response = null;
        try {
            String configUrl = location.replaceAll(PlaceholderPatterns.pubIdTag, Matcher.quoteReplacement(publisherUuid));
            response = HttpRequester.getInstance().get(new URL(configUrl));
            if ("200".equals(response.statusCode)) {
                loaded = ConfigParser.parse(new JSONObject(response.body));
            }
        } catch (MalformedURLException | JSONException e) {
            Log.e(TAG, "Krux config not read: " + e);
        }
        if (loaded == null) {
            Log.e(TAG, "Krux config not loaded: " + (response != null ? response.statusCode + " " + response.body : null));
            return;
        }
        if (loaded.publisherUuid == null) {
            loaded.publisherUuid = publisherUuid;
        }
        if (loaded.siteName == null) {
            loaded.siteName = siteName;
        }
        config = loaded;
        configLoaded = true;
        setLoggerConfig(loaded);
        if (loaded.enableConfigPolling) {
            ConfigScheduler.start(configScheduler);
        }
        if (segments != null && loaded.userDataUrl != null) {
            HttpResponse segmentsResponse = get(loaded.userDataUrl, null);
            if (segmentsResponse != null && "200".equals(segmentsResponse.statusCode)) {
                segments.onSegments(segmentsResponse.body);
            }
        }
        flush();
    }

    /**
     * Hands the config to KruxLogger; its request errors are logged to the event host only when
     * that is a Krux host.
     */
    private void setLoggerConfig(ConfigData loaded) {
        LoggerConfig loggerConfig = new LoggerConfig();
        loggerConfig.publisherUuid = loaded.publisherUuid;
        loggerConfig.pixelUrl = loaded.pixelUrl;
        loggerConfig.eventUrl = loaded.eventUrl;
        loggerConfig.siteName = loaded.siteName;
        loggerConfig.transactionUrl = loaded.transactionUrl;
        KruxLogger.setConfig(loggerConfig);
        String host = loaded.eventUrl != null ? Uri.parse(loaded.eventUrl).getHost() : null;
        if (host != null && KruxLogger.isKruxDomain(host) && loaded.pixelUrl != null && loaded.transactionUrl != null) {
            KruxLogger.setLogHost(host);
            KruxLogger.registerErrorUrls();
        }
    }

    /** Sends the queued events in order; one that gets no answer stays queued for the next time. */
    private void flush() {
        while (configLoaded && !queue.isEmpty()) {
            AggregatorEvent event = queue.getFirst();
            String endpoint = event.endpoint(config);
            HttpResponse response = endpoint != null ? get(endpoint, event.parameters()) : null;
            if (response != null && response.statusCode == null) {
                return;
            }
            queuedBytes -= size(event);
            queue.removeFirst();
        }
    }

    /**
     * GETs the endpoint with the publisher's and the given parameters; null for an endpoint that is
     * no URL.
     */
    private HttpResponse get(String endpoint, Bundle parameters) {
        Bundle query = new Bundle();
        query.putString("pubid", config.publisherUuid);
        if (config.siteName != null) {
            query.putString("site_name", config.siteName);
        }
        if (userId != null) {
            query.putString("user_id", userId);
        }
        if (parameters != null) {
            query.putAll(parameters);
        }
        String requestUrl = RequestUrl.build(endpoint, query);
        if (isDebug) {
            Log.d(TAG, "GET " + requestUrl);
        }
        try {
            URL url = new URL(requestUrl);
            HttpResponse response = HttpRequester.getInstance().get(url);
            if (response.statusCode == null) {
                KruxLogger.logRequestError(url, response.body);
            }
            return response;
        } catch (MalformedURLException e) {
            Log.e(TAG, "Krux request not sent: " + e);
            return null;
        }
    }

    private static int size(AggregatorEvent event) {
        return RequestUrl.build("", event.parameters()).length();
    }

    /**
     * Fetches the config and the segments again every POLLING_INTERVAL_MINUTES while started.
     */
    public static class ConfigScheduler {
        private final AggregatorCore core;
        private ScheduledFuture<?> polling;

        ConfigScheduler(AggregatorCore core) {
            this.core = core;
        }

        public static synchronized void start(ConfigScheduler scheduler) {
            if (scheduler.polling == null) {
                scheduler.polling = scheduler.core.worker.scheduleWithFixedDelay(scheduler.core::sync,
                        POLLING_INTERVAL_MINUTES, POLLING_INTERVAL_MINUTES, TimeUnit.MINUTES);
            }
        }

        public static synchronized void cancel(ConfigScheduler scheduler) {
            if (scheduler.polling != null) {
                scheduler.polling.cancel(false);
                scheduler.polling = null;
            }
        }

        public static void syncNow(ConfigScheduler scheduler) {
            scheduler.core.worker.execute(scheduler.core::sync);
        }
    }
}
