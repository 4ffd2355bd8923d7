package com.tornerix.androidsdk.aggregator;

/**
 * The size limit of AggregatorCore's event queue, which the config's
 * android_request_queue_size_kb sets.
 */
public class QueueSettings {
    private static final QueueSettings instance = new QueueSettings();

    private volatile int queueSizeKb = 100;

    public static QueueSettings getInstance() {
        return instance;
    }

    public int getQueueSizeKb() {
        return queueSizeKb;
    }

    public void setQueueSizeKb(int queueSizeKb) {
        this.queueSizeKb = queueSizeKb;
    }
}
