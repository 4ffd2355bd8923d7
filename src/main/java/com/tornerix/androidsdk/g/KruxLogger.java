package com.tornerix.androidsdk.g;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.tornerix.androidsdk.a.LoggerConfig;
import com.tornerix.androidsdk.aggregator.HttpRequester;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.regex.Pattern;

public class KruxLogger {
    private static final String logTag = "d";

    /**
     * Accepts 8 to 10 letters, digits, hyphens or underscores; "abc_1234" passes and "abc123"
     * fails.
     */
    private static final Pattern tokenPattern = Pattern.compile("^[a-zA-Z0-9-_]{8,10}$");
    /**
     * Needs at least one dot-ended label of 1 to 63 characters, without a leading or trailing
     * hyphen, in front of the fixed domain; matching ignores case.
     */
    private static final Pattern domainPattern = Pattern.compile("^((?!\\-)[a-zA-Z0-9\\-]{1,63}(?<!-)\\.)+(krxd\\.net)$", Pattern.CASE_INSENSITIVE);

    private static String logUrl;
    private static LoggerConfig config;
    /**
     * A concurrent set, because URLs may be added and checked from different threads.
     */
    private static Set<String> errorUrls = new ConcurrentSkipListSet<>();
    /**
     * Only 202 and 204 count as success; any other code is logged as an error.
     */
    private static final Set<Integer> successCodes = new HashSet<>(Arrays.asList(204, 202));


    static {
        config = new LoggerConfig();
    }

    public static void registerErrorUrls() {
        // With a null config nothing is added; URLs registered earlier stay in the set after a
        // later setConfig.
        if (config != null) {
            errorUrls.add(config.eventUrl);
            errorUrls.add(config.pixelUrl);
            errorUrls.add(config.transactionUrl);
        }
    }

    public static void setConfig(LoggerConfig config) {
        KruxLogger.config = config;
    }

    public static void logRequestError(URL url, String errorMessage) {
        if (config != null && errorUrls.contains(String.format("https://%s%s", url.getHost(), url.getPath())))
            sendLog(String.format("Error executing request %s : %s", url, errorMessage));
    }

    public static boolean isValidToken(String token) {
        if (token == null || token.isEmpty())
            return false;

        return tokenPattern.matcher(token).matches();
    }

    public static boolean isKruxDomain(String host) {
        if (host.isEmpty())
            return false;

        return domainPattern.matcher(host).matches();
    }

    public static void sendLog(String message) {
        Bundle noticeParams = new Bundle();
        noticeParams.putString("pubid", config.publisherUuid);
        noticeParams.putString("site_name", config.siteName);
        noticeParams.putString("errors", message);
        noticeParams.putString("browser_bucket", "android_app");
        noticeParams.putString("lang", Locale.getDefault().getLanguage());
        noticeParams.putString("android_device", Build.MODEL);
        noticeParams.putString("android_manufacturer", Build.MANUFACTURER);
        noticeParams.putString("android_os", "Android_" + Integer.toString(Build.VERSION.SDK_INT));
        noticeParams.putString("krux_sdk_version", "4.4.0");

        String requestUrl = RequestUrl.build(logUrl, noticeParams);
        try {
            HttpResponse response = HttpRequester.getInstance().get(new URL(requestUrl));
            // The status code arrives as a string; a non-numeric value is caught below as
            // NumberFormatException.
            if (!successCodes.contains(Integer.parseInt(response.statusCode))) {
                Log.e(logTag, String.format("Status code returned from jslog.gif is incorrect: %s.", response.body));
            }
        }
        catch (MalformedURLException | NumberFormatException exception) {
            Log.e(logTag, String.format("Unable to Log to Krux: %s", exception.getMessage()));
        }
    }

    public static void setLogHost(String baseUrl) {
        logUrl = String.format("https://%s/%s", baseUrl, "jslog.gif");
    }
}
