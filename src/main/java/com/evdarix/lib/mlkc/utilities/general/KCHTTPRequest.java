/*
 * Each call to start spawns one thread. That thread opens the URL with the chosen method, opens
 * the response stream only to complete the exchange, and logs the status code; an I/O failure is
 * logged as a warning. Nothing is returned to the caller.
 */
package com.evdarix.lib.mlkc.utilities.general;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evdarix.lib.mlkc.utilities.logger.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A request sent in the background whose answer is not read (audience pings).
 */
public class KCHTTPRequest {

    public enum Method {
        GET
    }

    private static final String TAG = KCHTTPRequest.class.getSimpleName();

    @NonNull
    private final Method method;
    @NonNull
    private final String url;

    /**
     * The context argument is not kept.
     */
    public KCHTTPRequest(@NonNull Context context, @NonNull Method method, @NonNull String url) {
        this.method = method;
        this.url = url;
    }

    public void start() {
        new Thread(() -> {
            try {
                final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method.name());
                // getInputStream throws an IOException for error statuses, so those end in the
                // warning branch without their code.
                try (InputStream ignored = connection.getInputStream()) {
                    Log.d(TAG, url + ": " + connection.getResponseCode());
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                Log.w(TAG, url + ": " + e.getMessage());
            }
        }).start();
    }
}
