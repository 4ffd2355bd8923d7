package com.tornerix.androidsdk.aggregator;

import android.os.Bundle;

import com.tornerix.androidsdk.config.ConfigData;

/**
 * An event that AggregatorCore queues and sends as a GET request to one endpoint of the config.
 */
abstract class AggregatorEvent {

    /** The endpoint of the config that the event goes to. */
    abstract String endpoint(ConfigData config);

    /** The event's query parameters. */
    abstract Bundle parameters();

    /** false for an event that can't be sent; AggregatorCore drops it. */
    boolean isValid() {
        return true;
    }
}
