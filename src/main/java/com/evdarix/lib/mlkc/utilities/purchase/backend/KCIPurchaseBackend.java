package com.evdarix.lib.mlkc.utilities.purchase.backend;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;

/**
 * A store that sells the kiosk's products. Every outcome goes to its
 * {@link KCIPurchaseBackendListener}.
 */
public interface KCIPurchaseBackend {

    /**
     * A product's price in the store; not valid when the store does not know the product.
     */
    class PriceInfo {
        @Nullable
        public String priceCurrency;
        @Nullable
        public String priceString;
        public double priceValue;
        public boolean valid;

        @NonNull
        @Override
        public String toString() {
            return priceString + " (" + priceValue + " " + priceCurrency + (valid ? ")" : ", invalid)");
        }
    }

    @NonNull
    String getPaymentServiceProviderSlug();

    void setActivity(@NonNull Activity activity);

    void setListener(@Nullable KCIPurchaseBackendListener listener);

    void initialize();

    void retrievePrices(@NonNull Collection<String> productIdentifiers);

    void purchase(@NonNull String payload, @NonNull String productIdentifier);

    void confirmPurchase(@NonNull String payload, @NonNull String productIdentifier);

    void restoreTransactions();

    void destroy();
}
