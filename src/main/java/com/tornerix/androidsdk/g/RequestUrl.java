package com.tornerix.androidsdk.g;

import android.net.Uri;
import android.os.Bundle;

/**
 * Builds the URL of a GET request.
 */
public class RequestUrl {

    /**
     * The URL with the bundle's entries appended as query parameters, names and values encoded.
     */
    public static String build(String url, Bundle parameters) {
        StringBuilder query = new StringBuilder();
        for (String name : parameters.keySet()) {
            query.append(query.length() == 0 ? "" : "&").append(Uri.encode(name)).append('=')
                    .append(Uri.encode(String.valueOf(parameters.get(name))));
        }
        if (query.length() == 0) {
            return url;
        }
        return url + (url != null && url.contains("?") ? "&" : "?") + query;
    }
}
