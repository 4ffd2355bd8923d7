/*
 * Callbacks that report how each backend request ended, mostly as a success and failure pair per
 * request. The purchase and confirm callbacks carry the same payload and product identifier that
 * KCIPurchaseBackend.purchase and confirmPurchase take, so a receiver can match an outcome to its
 * request.
 */
package com.evdarix.lib.mlkc.utilities.purchase.backend;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * The outcomes of a {@link KCIPurchaseBackend}. Status codes: 0 success, 1 failure; restore:
 * 0 restored, 1 failed, 2 nothing to restore.
 */
public interface KCIPurchaseBackendListener {

    /**
     * info holds the store's details as plain string pairs.
     */
    void onInitializeSuccess(@NonNull Map<String, String> info);

    void onPricesRetrieved(@NonNull Map<String, KCIPurchaseBackend.PriceInfo> prices);

    void onPurchaseSuccess(@NonNull String payload, @NonNull String productIdentifier, int statusCode, @NonNull Map<String, String> info);

    void onPurchaseFailure(@NonNull String payload, @NonNull String productIdentifier, int statusCode, @NonNull Map<String, String> info);

    void onPurchaseConfirmSuccess(@NonNull String payload, @NonNull String productIdentifier, @NonNull Map<String, String> info);

    void onPurchaseConfirmFailure(@NonNull String payload, @NonNull String productIdentifier, @NonNull Map<String, String> info);

    /**
     * result is one of the restore codes 0, 1 or 2, not a purchase status code.
     */
    void onRestoreTransactionsResult(int result);
}
