/*
 * Adapts Google Play Billing, through the MyBillingImpl wrapper, to the KCIPurchaseBackend
 * interface. It covers setup, price lookup, purchase, confirmation (acknowledge or consume) and
 * restore, and every result arrives asynchronously at the one KCIPurchaseBackendListener.
 * initialize must run before the other operations because it creates the billing client:
 * retrievePrices dereferences the client with !!, while purchase, confirmPurchase and
 * restoreTransactions do nothing while it is null. When setup finishes, a restore starts
 * automatically. The restore collects in-app and subscription purchases and sends them as
 * Base64-encoded JSON through a "purchase"/"restore" API operation queued on the KCContext.
 */
package com.evdarix.lib.mlkc.utilities.purchase.backend.googleplay

import android.app.Activity
import android.util.Base64
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.evdarix.lib.mlkc.context.KCContext
import com.evdarix.lib.mlkc.operations.apirequest.KCAPIRequestOperation
import com.evdarix.lib.mlkc.operations.base.KCBaseOperation
import com.evdarix.lib.mlkc.utilities.general.KCJSON
import com.evdarix.lib.mlkc.utilities.logger.Log
import com.evdarix.lib.mlkc.utilities.purchase.backend.KCIPurchaseBackend
import com.evdarix.lib.mlkc.utilities.purchase.backend.KCIPurchaseBackend.PriceInfo
import com.evdarix.lib.mlkc.utilities.purchase.backend.KCIPurchaseBackendListener
import com.evdarix.lib.mlkc.utilities.purchase.backend.googleplay.models.Restore
import com.evdarix.lib.mlkc.utilities.purchase.callbacks.OnPurchaseUpdatedListener
import java.util.HashMap

/**
 * The activity is replaceable through setActivity, and appPublicKey is handed to MyBillingImpl
 * when setup runs.
 */
class KCGooglePlayPurchaseBackend(
    private val mKCCtx: KCContext, private var activity: Activity, private val appPublicKey: String
) : KCIPurchaseBackend {
    companion object {
        val TAG: String = KCGooglePlayPurchaseBackend::class.java.simpleName
    }

    init {
        Log.d(TAG, "Init with public key: $appPublicKey")
    }

    /**
     * Nullable and set from outside; most calls use ?., so events are dropped while no listener is
     * set.
     */
    private var listener: KCIPurchaseBackendListener? = null

    /**
     * Stays null until initialize runs startBillingSetup; destroy ends the connection but keeps
     * the reference.
     */
    private var billingClient: MyBillingImpl? = null

    override fun getPaymentServiceProviderSlug(): String {
        return "google-play"
    }

    /**
     * Later purchase flows and any later setup use the new activity; a client that already exists
     * keeps the activity it was built with.
     */
    override fun setActivity(activity: Activity) {
        this.activity = activity
    }

    override fun setListener(listener: KCIPurchaseBackendListener?) {
        this.listener = listener
    }

    override fun initialize() {
        startBillingSetup()
    }

    /**
     * Builds a fresh wrapper from the current activity and key each time it runs, then connects.
     */
    private fun startBillingSetup() {
        Log.d(TAG, "Creating IAB helper.")
        billingClient = MyBillingImpl(activity, appPublicKey)
        // start setup
        Log.d(TAG, "Start in-app setup")

        billingClient!!.startSetup(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                Log.d(TAG, "Setup successful. Querying inventory.")

                // The response code is not checked here; only the result's debug message goes to
                // the listener, and a restore follows at once.
                listener?.onInitializeSuccess(mapOf("message" to result.debugMessage))

                // start restore transactions
                restoreTransactions()
            }

            // A disconnect is only logged; nothing here reconnects or notifies the listener.
            override fun onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected")
            }

        })
    }

    /**
     * On a non-OK response the listener gets an empty map. On OK it gets an entry for every
     * requested id, even ids Play did not return.
     */
    override fun retrievePrices(productIdentifiers: Collection<String>) {
        val skuList = ArrayList<String>()
        skuList.addAll(productIdentifiers)

        Log.d(
            TAG,
            "Querying inventory to retrieve prices of: $skuList."
        )
        billingClient!!.getSkuDetails(skuList, null) { billingResult, skuDetailsList ->
            if (billingClient == null){
                return@getSkuDetails
            }

            val prices: HashMap<String, PriceInfo> = HashMap()
            val success = billingResult.responseCode == BillingClient.BillingResponseCode.OK
            if (!success) {
                notifyPricesRetrieved(prices)
            } else {
                for (productId in productIdentifiers) {
                    // An id with no matching details is skipped here and filled in by the second
                    // loop. Duplicate ids collapse into one map key.
                    val detail =
                        skuDetailsList.find { it.productId == productId } ?: continue

                    val pi = PriceInfo()

                    detail.oneTimePurchaseOfferDetails?.let {
                        pi.priceCurrency = it.priceCurrencyCode
                        pi.priceString = it.formattedPrice
                        // Micros are converted to currency units; for example, 1990000 micros
                        // gives 1.99.
                        pi.priceValue = it.priceAmountMicros * 1e-6
                        pi.valid = true
                    }

                    // Uses the first subscription offer and its first pricing phase. This runs
                    // after the one-time block, so it wins when a product has both.
                    detail.subscriptionOfferDetails?.first()?.pricingPhases?.pricingPhaseList?.first()
                        ?.let {
                            pi.priceCurrency = it.priceCurrencyCode
                            pi.priceString = it.formattedPrice
                            pi.priceValue = it.priceAmountMicros * 1e-6
                            pi.valid = true
                        }

                    // Stored even if neither block set anything, so PriceInfo keeps its defaults
                    // and the second loop does not overwrite the entry.
                    prices[productId] = pi
                }

                // Placeholder entries (price "?", value -1.0, invalid) mark ids that had no
                // matching details.
                for (productId in productIdentifiers) {
                    if (productId !in prices) {
                        // no price was returned for this product, mark it as invalid
                        val pi = PriceInfo()
                        pi.priceCurrency = null
                        pi.priceString = "?"
                        pi.priceValue = -1.0
                        pi.valid = false
                        prices[productId] = pi
                    }
                }

                notifyPricesRetrieved(prices)
            }
        }
    }

    private fun notifyPricesRetrieved(prices: Map<String, PriceInfo>) {
        Log.i(TAG, "Prices retrieved: $prices")
        listener?.onPricesRetrieved(prices)
    }

    /**
     * Does nothing if the client is null. The callback checks ITEM_ALREADY_OWNED first and reports
     * it as a success with the existing token. Otherwise a null purchase or a product mismatch
     * gives failure code 1, and a match gives success code 0 with the purchase token as "receipt".
     */
    override fun purchase(payload: String, productIdentifier: String) {
        Log.d(TAG, "Backend.purchase($payload, $productIdentifier) ...")

        billingClient?.launchPurchaseFlow(
            activity, payload, productIdentifier,
            object : OnPurchaseUpdatedListener {
                override fun onPurchaseUpdated(
                    result: BillingResult, purchase: Purchase?
                ) {
                    if (result.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        Log.e(TAG, "Item Already OWNED ") // Item sku is already owned.

                        if (purchase != null) {
                            notifyPurchaseSuccess(
                                purchase,
                                "Item Already OWNED ",
                                payload,
                                productIdentifier
                            )
                        } else {
                            // If the owned purchase was not included in the callback, it is looked
                            // up by product id with a null type; if that lookup finds nothing, the
                            // listener hears nothing.
                            billingClient?.getPurchaseFromSku(
                                null, productIdentifier
                            ) { purchase ->
                                if (purchase != null) {
                                    notifyPurchaseSuccess(
                                        purchase,
                                        "Item Already OWNED ",
                                        payload,
                                        productIdentifier
                                    )
                                }
                            }
                        }
                        // Keeps the already-owned case from falling through to the null-purchase
                        // failure below.
                        return
                    }

                    if (purchase == null) {
                        val errorMessage = "Google Play purchase error: ${result.debugMessage}"
                        Log.e(TAG, errorMessage)

                        listener?.onPurchaseFailure(
                            payload,
                            productIdentifier,
                            1,
                            mapOf(
                                "message" to errorMessage
                            )
                        )
                    } else if (productIdentifier != purchase.products.first()) {
                        // Only the first product of the purchase is compared with the requested
                        // id.
                        val errorMessage =
                            "Google Play returned wrong sku: ${purchase.products.first()} " +
                                    "shouldbe $productIdentifier"
                        Log.e(TAG, errorMessage)

                        listener?.onPurchaseFailure(
                            payload,
                            productIdentifier,
                            1,
                            mapOf(
                                "message" to errorMessage
                            )
                        )
                    } else {
                        val message = "Google Play purchase success: ${purchase.originalJson}"
                        Log.i(TAG, message)

                        listener?.onPurchaseSuccess(
                            payload,
                            productIdentifier,
                            0,
                            hashMapOf("receipt" to purchase.purchaseToken, "message" to message)
                        )
                    }
                }
            })
    }

    /**
     * The second parameter becomes the "message" value unchanged.
     */
    private fun notifyPurchaseSuccess(
        purchase: Purchase, itemAlreadyOWNED: String, payload: String, productIdentifier: String
    ) {
        val message = itemAlreadyOWNED
        listener?.onPurchaseSuccess(
            payload,
            productIdentifier,
            0,
            hashMapOf("receipt" to purchase.purchaseToken, "message" to message)
        )
    }

    /**
     * Chooses the confirmation path from the payload text. A payload containing "term" in any
     * case, such as "LongTerm-1", is treated as a subscription and acknowledged. Any other payload
     * is treated as an in-app product and consumed, unless consumption is turned off in settings.
     */
    override fun confirmPurchase(payload: String, productIdentifier: String) {
        Log.d(TAG, "Manager.confirmPurchase($payload, $productIdentifier) ...")
        val skuList = ArrayList<String>()
        skuList.add(productIdentifier)

        if (payload.contains("term", ignoreCase = true)) {
            // The success path needs both an owned subscription and a non-null client. Otherwise
            // the listener gets a confirm failure without an acknowledge attempt.
            billingClient?.getPurchaseFromSku(BillingClient.ProductType.SUBS, productIdentifier) { purchase ->
                if (purchase != null && billingClient != null) {
                    // Acknowledging confirms the subscription to Google Play, which refunds
                    // purchases left unacknowledged; the failure message reflects that.
                    billingClient?.acknowledgeAsync(purchase) {
                        if (it.responseCode == BillingClient.BillingResponseCode.OK) {
                            val message = "Purchase Consumed Successfully"
                            Log.d(TAG, message)
                            listener?.onPurchaseConfirmSuccess(
                                payload, productIdentifier, mapOf("message" to message)
                            )
                        } else {
                            val message =
                                "Failed to acknowledge purchase user is going to be refunded"
                            Log.e(TAG, message)

                            listener?.onPurchaseConfirmFailure(
                                payload, productIdentifier, mapOf("message" to "$message")
                            )
                        }
                    }
                } else {
                    val message = "Failed to acknowledge purchase user is going to be refunded"

                    listener?.onPurchaseConfirmFailure(
                        payload, productIdentifier, mapOf("message" to "$message")
                    )
                }
            }
        } else {

            billingClient?.getPurchaseFromSku(
                BillingClient.ProductType.INAPP, productIdentifier
            ) { purchase ->
                if (purchase == null) {
                    // The in-app product must be owned before it can be consumed, so a missing
                    // purchase ends as a confirm failure.
                    val message = "Item not owned cannot be consumed to confirm purchase."
                    Log.e(TAG, message)
                    listener?.onPurchaseConfirmFailure(
                        payload,
                        productIdentifier,
                        mapOf("message" to message)
                    )
                } else if (!mKCCtx.settings.isConsumeInAppPurchase) {
                    // With consumption disabled, the purchase stays owned but is still reported to
                    // the listener as confirmed.
                    val message = "Consume for inApp purchases is disable. Skipping it."
                    Log.i(TAG, message)
                    listener?.onPurchaseConfirmSuccess(
                        payload, productIdentifier, mapOf("message" to message)
                    )
                } else {
                    // Consuming removes ownership, so the product can be bought again. Only an OK
                    // response counts as success.
                    billingClient!!.consumeAsync(purchase) { result, _ ->
                        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                            val message = "Purchase Consumed Successfully"
                            Log.d(TAG, message)
                            listener?.onPurchaseConfirmSuccess(
                                payload, productIdentifier, mapOf("message" to message)
                            )
                        } else {
                            val message = "Error when Consuming purchase:"
                            Log.e(TAG, message)
                            listener?.onPurchaseConfirmFailure(
                                payload, productIdentifier, mapOf("message" to message)
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * The subscription query starts inside the in-app callback, so the two run one after the other
     * and fill one shared list. Both responses must be OK. An empty list then reports 2, and
     * otherwise the receipts are sent to the server. If either query failed, the listener gets 1
     * and the log names each failed type with its code.
     */
    override fun restoreTransactions() {
        billingClient?.getPurchases(BillingClient.ProductType.INAPP) { inAppPurchasesResult, purchasesList ->
            val restores = mutableListOf<Restore>()
            for (purchase in purchasesList) {
                // Each entry holds a type tag, the purchase token and only the first product id of
                // the purchase.
                restores.add(
                    Restore(
                        "item",
                        purchase.purchaseToken,
                        purchase.products.first()
                    )
                )
            }

            billingClient?.getPurchases(BillingClient.ProductType.SUBS) { subPurchasesResult, subPurchasesList ->
                for (purchase in subPurchasesList) {
                    restores.add(
                        Restore(
                            "subscription",
                            purchase.purchaseToken,
                            purchase.products.first()
                        )
                    )
                }

                // Entries added by a failed query are discarded, because this check comes after
                // both lists are built.
                if (inAppPurchasesResult.responseCode == BillingClient.BillingResponseCode.OK
                    && subPurchasesResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    if (restores.isEmpty()) {
                        // nothing to restore
                        listener?.onRestoreTransactionsResult(2)
                    } else {
                        sendRestoreReceipts(restores)
                    }
                } else {
                    // Starts empty and gains a part for each failed query. If only the
                    // subscription query failed, only the subscription part is logged.
                    var errorMessage = ""

                    if (inAppPurchasesResult.responseCode != BillingClient.BillingResponseCode.OK) {
                        errorMessage += "Error when restoring In App transactions: " +
                                inAppPurchasesResult.responseCode + " "
                    }
                    if (subPurchasesResult.responseCode != BillingClient.BillingResponseCode.OK) {
                        errorMessage += "Error when restoring Subscription transactions: " +
                                subPurchasesResult.responseCode + " "
                    }

                    Log.e(TAG, errorMessage)
                    listener?.onRestoreTransactionsResult(1)
                }
            }
        }
    }

    /**
     * The list is serialized to JSON, encoded as UTF-8 and Base64-encoded with DEFAULT flags,
     * which insert line breaks. The result becomes the "receipt" parameter next to the provider
     * and device id. The operation's outcome maps to 0 on success and 1 on failure.
     */
    private fun sendRestoreReceipts(restores: MutableList<Restore>) {
        val restoresJson: String = KCJSON.toJSON(restores)
        val encodeReceipts = Base64.encodeToString(restoresJson.toByteArray(charset("UTF-8")), Base64.DEFAULT)

        val restoreOp = KCAPIRequestOperation(mKCCtx, "purchase", "restore")
        restoreOp.addParam("payment_service_provider", mKCCtx.settings.paymentServiceProvider)
        restoreOp.addParam("device_id", mKCCtx.settings.getDeviceId(mKCCtx))
        restoreOp.addParam("receipt", encodeReceipts)

        restoreOp.setListener(object : KCBaseOperation.Listener<KCAPIRequestOperation, KCAPIRequestOperation.Response> {
            override fun onFailure(
                operation: KCAPIRequestOperation, error: KCBaseOperation.Error
            ) {
                // failure
                listener!!.onRestoreTransactionsResult(1)
            }

            override fun onSuccess(
                operation: KCAPIRequestOperation, response: KCAPIRequestOperation.Response
            ) {
                // success
                listener!!.onRestoreTransactionsResult(0)
            }
        })

        // The request runs asynchronously through the context's queue, so the restore result
        // arrives later than this call returns.
        mKCCtx.enqueueOperation(restoreOp)
    }

    /**
     * Ends the billing connection when a client exists; the field is not cleared, so later calls
     * still reach the ended client.
     */
    override fun destroy() {
        if (billingClient != null) {
            billingClient?.endConnection()
        }
    }
}
