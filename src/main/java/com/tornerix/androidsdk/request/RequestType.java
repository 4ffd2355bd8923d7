package com.tornerix.androidsdk.request;

/**
 * The consent and consumer requests of KruxEventAggregator; each goes to its endpoint of the config.
 */
public enum RequestType {
    CONSENT_GET,
    CONSENT_SET,
    CONSUMER_REMOVE,
    CONSUMER_PORTABILITY
}
