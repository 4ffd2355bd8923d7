package com.tornerix.androidsdk.aggregator;

import android.os.Bundle;

import com.tornerix.androidsdk.config.ConfigData;

/**
 * An event known by its name alone; it goes to the event endpoint.
 */
class LogEvent extends AggregatorEvent {
    private final String name;

    LogEvent(String name) {
        this.name = name;
    }

    @Override
    String endpoint(ConfigData config) {
        return config.eventUrl;
    }

    @Override
    Bundle parameters() {
        Bundle parameters = new Bundle();
        parameters.putString("event", name);
        return parameters;
    }
}
