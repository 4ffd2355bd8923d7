/*
 * Reads a configuration JSON object into a new ConfigData, copying only the keys that are present
 * so absent ones keep ConfigData's defaults. A queue-size limit under params is pushed straight
 * into the shared QueueSettings singleton rather than into the result, so that change persists
 * even if a later key fails. Every service endpoint passes through ensureScheme before it is
 * stored. Any JSON or other exception makes parse return null instead of a partial result.
 */
package com.tornerix.androidsdk.config;

import android.util.Log;
import android.webkit.URLUtil;

import com.tornerix.androidsdk.aggregator.QueueSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used for parsing the Krux configuration JSON object.
 */
public class ConfigParser {

    private static final String TAG = "a";

    /**
     * This static method extracts the endpoints
     * out of the JSON object containing the Krux configuration.
     *
     * @param json JSON object containing configuration information
     * @return returns the object that contains the parsed settings and the 9 endpoints,
     * or null if parsing failed
     */
    public static ConfigData parse(JSONObject json) {

        ConfigData config = new ConfigData();
        try {
            if (json.has("params")) {
                JSONObject params = json.getJSONObject("params");
                if (params.has("android_request_queue_size_kb")) {
                    // A malformed queue size, such as the string "big", only logs the size already
                    // in use and keeps it; it does not abort the parse.
                    try {
                        int payloadKbLimit = json.getJSONObject("params").getInt("android_request_queue_size_kb");
                        QueueSettings.getInstance().setQueueSizeKb(payloadKbLimit);
                    } catch (Exception e) {
                        Log.i(TAG, "Did not receive android_request_queue_size_kb. Using size(KB): " + QueueSettings.getInstance().getQueueSizeKb());
                    }
                }
                if (params.has("enable_config_polling")) {
                    // The value is turned into a string and read with Boolean.valueOf, so true or
                    // "TRUE" gives true, while 1 or "yes" gives false.
                    config.enableConfigPolling = Boolean.valueOf(json.getJSONObject("params").get("enable_config_polling").toString());
                }
                if (params.has("consent_active")) {
                    config.consentActive = Boolean.valueOf(json.getJSONObject("params").get("consent_active").toString());
                }
            }

            // Checking both the object and its key lets a missing uuid leave the field untouched;
            // a publisher value that is not an object still throws and makes parse return null.
            if (json.has("publisher") && json.getJSONObject("publisher").has("uuid")) {
                config.publisherUuid = json.getJSONObject("publisher").getString("uuid");
            }

            if (json.has("site") && json.getJSONObject("site").has("name")) {
                config.siteName = json.getJSONObject("site").getString("name");
            }

            if (json.has("services")) {
                JSONObject services = json.getJSONObject("services");

                // Each of the nine endpoint keys below is optional and looked up on its own.
                if (services.has("event")) {
                    config.eventUrl = ensureScheme(services.getString("event"));
                }
                if (services.has("pixel")) {
                    config.pixelUrl = ensureScheme(services.getString("pixel"));
                }
                if (services.has("userdata")) {
                    config.userDataUrl = ensureScheme(services.getString("userdata"));
                }
                if (services.has("optout")) {
                    config.optoutUrl = ensureScheme(services.getString("optout"));
                }
                if (services.has("transaction"))
                    config.transactionUrl = ensureScheme(services.getString("transaction"));

                if (services.has("consent_set"))
                    config.consentSetUrl = ensureScheme(services.getString("consent_set"));

                if (services.has("consent_get"))
                    config.consentGetUrl = ensureScheme(services.getString("consent_get"));

                if (services.has("remove")) {
                    config.removeUrl = ensureScheme(services.getString("remove"));
                }

                if (services.has("portability"))
                    config.portabilityUrl = ensureScheme(services.getString("portability"));
            }

            return config;

        } catch (JSONException e) {
            // Either catch discards the partly filled config, so callers must handle a null
            // result.
            Log.e(TAG, "Krux Config parse error" + e.getMessage());
            return null;
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e);
            return null;
        }
    }

    /**
     * Private static method to ensure the URL has a scheme
     * @param url The URL that may or may not have a scheme
     */
    private static String ensureScheme(String url) {
        // A null passes through unchanged rather than becoming a bare scheme.
        if (url == null) {
            return null;
        }
        boolean hasScheme = URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
        return !hasScheme ? "https:" + url : url;
    }
}
