/*
 * Sits between callers and the backend. Each request method stores the caller's callback under a
 * key and then calls the backend. The backend answers through this class's listener methods, which
 * take the stored callback out and post it to the main handler. Request and answer methods are
 * synchronized, so callbacks added and removed from different threads do not interleave. Purchases
 * and confirmations are keyed by payload and product, price callbacks are pooled in one list, and
 * only one restore runs at a time.
 */
package com.evdarix.lib.mlkc.utilities.purchase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.lib.mlkc.context.KCContext;
import com.evdarix.lib.mlkc.utilities.logger.Log;
import com.evdarix.lib.mlkc.utilities.purchase.backend.KCIPurchaseBackend;
import com.evdarix.lib.mlkc.utilities.purchase.backend.KCIPurchaseBackendListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Prices, buys and restores through the context's purchase backend, and hands each outcome to
 * whoever asked for it, on the main thread.
 */
public class KCPurchaseManager implements KCIPurchaseBackendListener {

    public static final String TAG = KCPurchaseManager.class.getSimpleName();

    /**
     * Restore result codes: 0 restored, 1 failed, 2 nothing to restore, 3 a restore is already
     * running.
     */
    public interface RestorePurchasesCallback {
        void onResult(int result);
    }

    public interface PricesCallback {
        void onPricesRetrieved(@NonNull Map<String, KCIPurchaseBackend.PriceInfo> prices);
    }

    /**
     * One purchase's outcome; the success carries the store's receipt.
     */
    public interface PurchaseCallback {
        void onPurchaseSuccess(@Nullable String receipt);

        void onPurchaseFailure(int statusCode, @Nullable String message);
    }

    /**
     * Sent straight back when a restore is requested while another one is still running.
     */
    public static final int RESTORE_ALREADY_RUNNING = 3;

    @NonNull
    private final KCContext mKCCtx;
    @NonNull
    private final KCIPurchaseBackend backend;
    @Nullable
    private RestorePurchasesCallback restoreCallback;
    /**
     * Set by restoreTransactions and cleared only by onRestoreTransactionsResult. If the backend
     * never answers, every later restore gets code 3.
     */
    private boolean restoring;
    @NonNull
    private final List<PricesCallback> pricesCallbacks = new ArrayList<>();
    @NonNull
    private final Map<String, PurchaseCallback> purchaseCallbacks = new HashMap<>();
    @NonNull
    private final Map<String, PurchaseCallback> confirmCallbacks = new HashMap<>();

    public KCPurchaseManager(@NonNull KCContext context, @NonNull KCIPurchaseBackend backend) {
        this.mKCCtx = context;
        this.backend = backend;
        // Registers this manager as the backend's listener, so the backend's answers arrive in the
        // methods below.
        backend.setListener(this);
    }

    @NonNull
    public KCIPurchaseBackend getBackend() {
        return backend;
    }

    public synchronized void restoreTransactions(@NonNull RestorePurchasesCallback callback) {
        if (restoring) {
            mKCCtx.getMainHandler().post(() -> callback.onResult(RESTORE_ALREADY_RUNNING));
            return;
        }
        restoring = true;
        restoreCallback = callback;
        backend.restoreTransactions();
    }

    public synchronized void retrievePrices(@NonNull Collection<String> productIdentifiers, @NonNull PricesCallback callback) {
        pricesCallbacks.add(callback);
        backend.retrievePrices(productIdentifiers);
    }

    public synchronized void purchase(@NonNull String payload, @NonNull String productIdentifier, @NonNull PurchaseCallback callback) {
        purchaseCallbacks.put(key(payload, productIdentifier), callback);
        backend.purchase(payload, productIdentifier);
    }

    public synchronized void confirmPurchase(@NonNull String payload, @NonNull String productIdentifier, @NonNull PurchaseCallback callback) {
        confirmCallbacks.put(key(payload, productIdentifier), callback);
        backend.confirmPurchase(payload, productIdentifier);
    }

    /**
     * The listener is detached before the backend is destroyed; callbacks still waiting are not
     * called.
     */
    public void destroy() {
        backend.setListener(null);
        backend.destroy();
    }

    @NonNull
    private static String key(@NonNull String payload, @NonNull String productIdentifier) {
        // For example, payload abc and product p1 give the key abc|p1.
        return payload + "|" + productIdentifier;
    }

    //region KCIPurchaseBackendListener

    @Override
    public void onInitializeSuccess(@NonNull Map<String, String> info) {
        Log.d(TAG, "Purchase backend ready: " + info);
    }

    @Override
    public synchronized void onPricesRetrieved(@NonNull Map<String, KCIPurchaseBackend.PriceInfo> prices) {
        // The list is copied and cleared under the lock, then walked on the main thread. A caller
        // that asks for prices during delivery is added to the emptied list and waits for the next
        // answer.
        final List<PricesCallback> callbacks = new ArrayList<>(pricesCallbacks);
        pricesCallbacks.clear();
        mKCCtx.getMainHandler().post(() -> {
            for (PricesCallback callback : callbacks) {
                callback.onPricesRetrieved(prices);
            }
        });
    }

    @Override
    public synchronized void onPurchaseSuccess(@NonNull String payload, @NonNull String productIdentifier, int statusCode, @NonNull Map<String, String> info) {
        final PurchaseCallback callback = purchaseCallbacks.remove(key(payload, productIdentifier));
        if (callback != null) {
            // The receipt is read from the info map under the key receipt; a missing key gives
            // null.
            mKCCtx.getMainHandler().post(() -> callback.onPurchaseSuccess(info.get("receipt")));
        }
    }

    @Override
    public synchronized void onPurchaseFailure(@NonNull String payload, @NonNull String productIdentifier, int statusCode, @NonNull Map<String, String> info) {
        final PurchaseCallback callback = purchaseCallbacks.remove(key(payload, productIdentifier));
        if (callback != null) {
            // The backend's status code is passed on as is; only the message is read from info.
            mKCCtx.getMainHandler().post(() -> callback.onPurchaseFailure(statusCode, info.get("message")));
        }
    }

    @Override
    public synchronized void onPurchaseConfirmSuccess(@NonNull String payload, @NonNull String productIdentifier, @NonNull Map<String, String> info) {
        final PurchaseCallback callback = confirmCallbacks.remove(key(payload, productIdentifier));
        if (callback != null) {
            // A confirmation success carries no receipt.
            mKCCtx.getMainHandler().post(() -> callback.onPurchaseSuccess(null));
        }
    }

    @Override
    public synchronized void onPurchaseConfirmFailure(@NonNull String payload, @NonNull String productIdentifier, @NonNull Map<String, String> info) {
        final PurchaseCallback callback = confirmCallbacks.remove(key(payload, productIdentifier));
        if (callback != null) {
            // Confirmation failures report status code 1, because the backend supplies no code for
            // them.
            mKCCtx.getMainHandler().post(() -> callback.onPurchaseFailure(1, info.get("message")));
        }
    }

    /**
     * Restored purchases bring rights: they are fetched again when the settings ask for it.
     */
    @Override
    public synchronized void onRestoreTransactionsResult(int result) {
        // The callback is taken and both fields are reset first, so a new restore can start as
        // soon as this one ends, even from inside the posted callback. Rights are refreshed only
        // for result 0, and only when the settings ask for it.
        final RestorePurchasesCallback callback = restoreCallback;
        restoreCallback = null;
        restoring = false;
        if (result == 0 && mKCCtx.getSettings().isShouldAutoRefreshRightsAndConsumablesAfterRestoringTransaction()) {
            mKCCtx.invalidateRights();
        }
        if (callback != null) {
            mKCCtx.getMainHandler().post(() -> callback.onResult(result));
        }
    }

    //endregion
}
