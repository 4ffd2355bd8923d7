package com.tornerix.androidsdk.aggregator;

/**
 * Receives the user's segments, which AggregatorCore fetches from the config's user data endpoint
 * with each config sync.
 */
public interface KruxSegments {

    void onSegments(String segments);
}
