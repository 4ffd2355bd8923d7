/*
 * Runs on the background worker. Execute either asks the purchase manager for the prices of
 * productIdentifiers and waits for its callback, or, with no manager, goes straight to savePrices
 * with an empty map. savePrices then writes one product per identifier in a single transaction,
 * creating the product when none has that identifier, and reports success.
 */
package com.evdarix.lib.mlkc.operations.standard;

import androidx.annotation.NonNull;

import com.evdarix.lib.mlkc.context.KCContext;
import com.evdarix.lib.mlkc.model.KCProduct;
import com.evdarix.lib.mlkc.operations.base.KCBaseOperation;
import com.evdarix.lib.mlkc.utilities.Utils;
import com.evdarix.lib.mlkc.utilities.general.KCRealm;
import com.evdarix.lib.mlkc.utilities.purchase.KCPurchaseManager;
import com.evdarix.lib.mlkc.utilities.purchase.backend.KCIPurchaseBackend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Asks the store for the prices of the given products and stores them as {@link KCProduct}s; a
 * product the store does not price (or every product, without a purchase backend) is stored
 * without a price.
 */
public class KCRetrieveProductsOperation extends KCBaseOperation<KCRetrieveProductsOperation, KCRetrieveProductsOperation.Response> {

    public static class Response {
    }

    /**
     * The list is read twice, once for the request and again when the prices arrive, so each pass
     * uses whatever the list holds at that moment.
     */
    @NonNull
    public List<String> productIdentifiers = new ArrayList<>();

    public KCRetrieveProductsOperation(@NonNull KCContext context) {
        super(context, Worker.BACKGROUND);
    }

    @NonNull
    public List<String> getProductIdentifiers() {
        return productIdentifiers;
    }

    public void setProductIdentifiers(@NonNull List<String> productIdentifiers) {
        this.productIdentifiers = productIdentifiers;
    }

    @Override
    public void execute() {
        final KCPurchaseManager purchaseManager = mKCCtx.getPurchaseManager();
        if (purchaseManager == null) {
            savePrices(new java.util.HashMap<>());
            return;
        }
        // savePrices runs later from the manager's callback, which the manager posts to the main
        // thread.
        purchaseManager.retrievePrices(productIdentifiers, this::savePrices);
    }

    /**
     * A price counts only when it is present and flagged valid; otherwise both price fields are
     * set to null, so a product the store no longer prices loses its old price. A duplicate
     * identifier finds the product created earlier in the same transaction, so no second object is
     * made.
     */
    private void savePrices(@NonNull Map<String, KCIPurchaseBackend.PriceInfo> prices) {
        Utils.getRealmInstance().executeTransaction(realm -> {
            for (String productIdentifier : productIdentifiers) {
                KCProduct product = realm.where(KCProduct.class).equalTo("productIdentifier", productIdentifier).findFirst();
                if (product == null) {
                    product = KCRealm.createWithObjectId(realm, KCProduct.class);
                    product.setProductIdentifier(productIdentifier);
                }
                final KCIPurchaseBackend.PriceInfo price = prices.get(productIdentifier);
                final boolean valid = price != null && price.valid;
                product.setPriceValue(valid ? price.priceValue : null);
                product.setLocalizedPrice(valid ? price.priceString : null);
            }
        });
        triggerSuccess(new Response());
    }

    @Override
    public void finish() {
    }
}
