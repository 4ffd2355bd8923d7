package com.tornerix.androidsdk.aggregator;

import android.os.Bundle;

import com.tornerix.androidsdk.config.ConfigData;

/**
 * A user transaction with its item's parameters; it goes to the transaction endpoint.
 */
class TransactionEvent extends AggregatorEvent {
    private final Bundle transactionBundle;

    TransactionEvent(Bundle transactionBundle) {
        this.transactionBundle = transactionBundle;
    }

    @Override
    String endpoint(ConfigData config) {
        return config.transactionUrl;
    }

    @Override
    Bundle parameters() {
        return transactionBundle != null ? new Bundle(transactionBundle) : new Bundle();
    }
}
