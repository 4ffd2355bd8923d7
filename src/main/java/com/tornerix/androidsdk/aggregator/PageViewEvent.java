/*
 * A page view event sent to the config's pixel endpoint, with its query built from the page name,
 * then the page bundle, then the user parameters.
 */
package com.tornerix.androidsdk.aggregator;

import android.os.Bundle;

import com.tornerix.androidsdk.config.ConfigData;

/**
 * A page view with the page's and the user's parameters; it goes to the pixel endpoint.
 */
class PageViewEvent extends AggregatorEvent {
    private final String page;
    private final Bundle pageBundle;
    private final Bundle userParameters;

    PageViewEvent(String page, Bundle pageBundle, Bundle userParameters) {
        this.page = page;
        this.pageBundle = pageBundle;
        this.userParameters = userParameters;
    }

    @Override
    String endpoint(ConfigData config) {
        return config.pixelUrl;
    }

    @Override
    Bundle parameters() {
        // Entries are copied in order, so a key in userParameters overrides the same key in
        // pageBundle, and either can override page.
        Bundle parameters = new Bundle();
        parameters.putString("page", page);
        if (pageBundle != null) {
            parameters.putAll(pageBundle);
        }
        if (userParameters != null) {
            parameters.putAll(userParameters);
        }
        return parameters;
    }
}
