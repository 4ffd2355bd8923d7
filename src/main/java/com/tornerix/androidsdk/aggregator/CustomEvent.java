package com.tornerix.androidsdk.aggregator;

import android.os.Bundle;

import com.tornerix.androidsdk.config.ConfigData;
import com.tornerix.androidsdk.g.KruxLogger;

/**
 * An event fired under its id with its parameters; it goes to the event endpoint. An id that is
 * not a valid token is not sent.
 */
class CustomEvent extends AggregatorEvent {
    private final String name;
    private final Bundle eventBundle;

    CustomEvent(String name, Bundle eventBundle) {
        this.name = name;
        this.eventBundle = eventBundle;
    }

    @Override
    String endpoint(ConfigData config) {
        return config.eventUrl;
    }

    @Override
    Bundle parameters() {
        Bundle parameters = new Bundle();
        parameters.putString("event_id", name);
        if (eventBundle != null) {
            parameters.putAll(eventBundle);
        }
        return parameters;
    }

    @Override
    boolean isValid() {
        return KruxLogger.isValidToken(name);
    }
}
