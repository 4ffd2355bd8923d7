package com.evdarix.lib.mlkc.utilities.purchase.callbacks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

/**
 * The end of one purchase flow: the store's result and, when it went through, the purchase.
 */
public interface OnPurchaseUpdatedListener {
    void onPurchaseUpdated(@NonNull BillingResult result, @Nullable Purchase purchase);
}
