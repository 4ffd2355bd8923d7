package com.tornerix.androidsdk.a;

/**
 * The settings KruxLogger reports with, set by AggregatorCore from the config in the order of
 * KruxEventAggregator's getters: the publisher UUID, pixel URL, event URL, site name and
 * transaction URL.
 */
public class LoggerConfig {
    public String publisherUuid;
    public String pixelUrl;
    public String eventUrl;
    public String siteName;
    public String transactionUrl;
}
