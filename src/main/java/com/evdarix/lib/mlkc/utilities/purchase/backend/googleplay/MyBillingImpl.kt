package com.evdarix.lib.mlkc.utilities.purchase.backend.googleplay

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.evdarix.lib.mlkc.utilities.logger.Log
import com.evdarix.lib.mlkc.utilities.purchase.backend.googleplay.support.Security
import com.evdarix.lib.mlkc.utilities.purchase.callbacks.OnPurchaseUpdatedListener
import org.json.JSONException

/**
 * BillingClient is the primary interface for Google Play billing interactions.
 * It provides methods to:
 * - Query product details
 * - Launch purchase flows
 * - Retrieve a user's purchases
 * - Acknowledge and consume purchases
 */
class MyBillingImpl(
  val context: Context,
  var mSignatureBase64: String,
) : PurchasesUpdatedListener {
  private var purchaseListener: OnPurchaseUpdatedListener? = null
  /**
   * Assigned only in startSetup, so every other method needs startSetup to have run first;
   * otherwise Kotlin throws UninitializedPropertyAccessException.
   */
  private lateinit var billingClient: BillingClient
  private val tag = MyBillingImpl::class.java.name
  /**
   * Stays false until a setup finishes with OK, and is recomputed on each successful setup.
   */
  private var subscriptionsSupported: Boolean = false

  fun getSkuDetails(
    skuList: ArrayList<String>,
    itemType: String? = null,
    onDetailsRetrieved: (BillingResult, List<ProductDetails>) -> Unit
  ) {

    // A null itemType queries INAPP and SUBS in parallel and joins both answers into one callback
    // call.
    if (itemType == null) {
      /**
       * Holds the IN-APP SKU details, or null if not yet retrieved
       */
      var inAppSkuDetailsList: MutableList<ProductDetails>? = null

      /**
       * Holds SUBS SKU details, or null if not yet retrieved
       */
      var subSkuDetailsList: MutableList<ProductDetails>? = null

      val inAppParams =
        buildProductQueryParams(skuList = skuList, originalBillingItemType = BillingClient.ProductType.INAPP)
      // The two callbacks may return in either order. Whichever runs second sees both lists
      // non-null, merges them and calls onDetailsRetrieved once. The first one to run only stores
      // its list.
      billingClient.queryProductDetailsAsync(inAppParams) { billingResult, skuDetailsList ->
        inAppSkuDetailsList = skuDetailsList
        if (inAppSkuDetailsList != null && subSkuDetailsList != null) {
          // Appends SUBS details to the INAPP list. Two INAPP items and one SUBS item gives three
          // entries, INAPP first. The BillingResult passed on is the one from this second query.
          inAppSkuDetailsList?.addAll(subSkuDetailsList!!)
          onDetailsRetrieved(
            billingResult,
            inAppSkuDetailsList ?: listOf()
          )
        }
      }

      /**
       * Then query subs request
       */
      val subsParams =
        buildProductQueryParams(skuList = skuList, originalBillingItemType = BillingClient.ProductType.SUBS)
      billingClient.queryProductDetailsAsync(subsParams) { billingResult, skuDetailsList ->

        subSkuDetailsList = skuDetailsList

        // Same join as the INAPP callback. If SUBS answers last, the merged list starts with SUBS
        // entries and carries the SUBS query's BillingResult.
        if (inAppSkuDetailsList != null && subSkuDetailsList != null) {
          subSkuDetailsList?.addAll(inAppSkuDetailsList!!)
          onDetailsRetrieved(
            billingResult,
            subSkuDetailsList ?: listOf()
          )
        }
      }
    } else {
      val params =
        buildProductQueryParams(skuList = skuList, originalBillingItemType = itemType)
      // With an explicit type there is a single query, so its result is passed through unchanged.
      billingClient.queryProductDetailsAsync(
        params
      ) { billingResult, skuDetailsList ->
        onDetailsRetrieved(billingResult, skuDetailsList)
      }
    }
  }

  /**
   * Every product in one query shares the same product type, which is why mixed lookups need two
   * calls.
   */
  private fun buildProductQueryParams(skuList: List<String>, originalBillingItemType: String): QueryProductDetailsParams {
    return QueryProductDetailsParams.newBuilder()
      .setProductList(skuList.map { skuId ->
        QueryProductDetailsParams.Product.newBuilder().apply {
          setProductId(skuId)
          setProductType(originalBillingItemType)
        }.build()
      }).build()
  }

  /**
   * Launches the Google Play purchase flow for the specified SKU.
   *
   * @param payload A tag string; if it contains "issue" the product is queried as INAPP, otherwise as SUBS.
   * @param sku The product ID you want to purchase.
   * @param listener Callback that receives the result of the purchase flow via the
   *   [onPurchasesUpdated] override, so you can handle success or failure in your UI.
   */
  fun launchPurchaseFlow(
    activity: Activity,
    payload: String,
    sku: String,
    listener: OnPurchaseUpdatedListener
  ) {
    // Decide between IN-APP or SUBS
    val productType = if (payload.contains("issue", ignoreCase = true)) {
      // Any payload containing "issue" in any letter case selects INAPP. Every other payload,
      // including an empty one, selects SUBS.
      BillingClient.ProductType.INAPP
    } else {
      BillingClient.ProductType.SUBS
    }

    // Build a QueryProductDetailsParams to find the ProductDetails for this sku
    val queryProductDetailsParams =
      QueryProductDetailsParams.newBuilder()
        .setProductList(
          listOf(
            QueryProductDetailsParams.Product.newBuilder()
              .setProductId(sku)
              // IN-APP for issue
              // SUBS otherwise
              .setProductType(productType)
              .build()
          )
        )
        .build()

    // Query details
    billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
      if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
        // If we can't get product details, treat this as a failed purchase attempt
        // and pass it back to the callback so the UI can handle the error
        listener.onPurchaseUpdated(billingResult, null)
      } else if (productDetailsList.isEmpty()) {
        // If the list is empty, return an error in the callback
        val errorResult = BillingResult.newBuilder()
          .setResponseCode(BillingClient.BillingResponseCode.ERROR)
          .setDebugMessage("SKU details is null")
          .build()
        listener.onPurchaseUpdated(errorResult, null)
      } else {
        // We have valid product details, so build BillingFlowParams
        val productDetailsParamsList = listOf(
          BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetailsList.first())
            // For subscriptions, if you have offers, you can specify them here
            .also { builder ->
              // If it's a SUBS product with offers, get the first offer
              val offers = productDetailsList.first().subscriptionOfferDetails
              // Only the first offer's token is used. INAPP products have null offer details, so
              // no token is set for them.
              offers?.first()?.offerToken?.let { token ->
                builder.setOfferToken(token)
              }
            }
            .build()
        )

        // The listener is stored only here, just before launching. Failures earlier in this method
        // go straight to the listener argument instead. A later launch replaces the stored
        // listener, so results always go to the most recent caller.
        logInfo("Launching purchase $sku")
        // Store the callback locally so we can call it in onPurchasesUpdated
        purchaseListener = listener

        val billingFlowParams = BillingFlowParams.newBuilder()
          .setProductDetailsParamsList(productDetailsParamsList)
          .build()

        // Launch the purchase flow with the Activity
        billingClient.launchBillingFlow(activity, billingFlowParams)
      }
    }
  }

  /**
   * Retrieves a user's purchases asynchronously for the given item type (inapp or subs).
   *
   * @param itemType The Product type to query for. One of:
   *  - [BillingClient.ProductType.INAPP] for in-app items
   *  - [BillingClient.ProductType.SUBS] for subscription items
   * @param purchasesResponseListener Callback to receive the [Purchase] list or error.
   */
  fun getPurchases(
    itemType: String,
    purchasesResponseListener: PurchasesResponseListener
  ) {
    val queryParams = QueryPurchasesParams.newBuilder()
      .setProductType(itemType)
      .build()

    billingClient.queryPurchasesAsync(queryParams, purchasesResponseListener)
  }

  /**
   * Queries for a specific SKU across INAPP or SUBS (depending on item type).
   *
   * If [itemType] is null, tries querying in-app first, then subscriptions if needed.
   *
   * @param itemType Can be [BillingClient.ProductType.INAPP] or [BillingClient.ProductType.SUBS]
   *                 or null to auto-check both.
   * @param sku The product ID you want to check purchase status for.
   * @param onPurchaseRetrieved Callback to receive the matching [Purchase] or null if not found.
   */
  fun getPurchaseFromSku(
    itemType: String?,
    sku: String,
    onPurchaseRetrieved: (Purchase?) -> Unit
  ) {
    if (itemType != null) {
      val queryParams = QueryPurchasesParams.newBuilder()
        .setProductType(itemType)
        .build()

      // The BillingResult is not checked; only the returned list is searched. The first purchase
      // whose product ids contain the sku wins.
      billingClient.queryPurchasesAsync(queryParams) { billingResult, purchases ->
        val foundPurchase = purchases.firstOrNull { sku in it.products }
        onPurchaseRetrieved(foundPurchase)
      }
    } else {
      /**
       * If no specific type: first check INAPP, then if not found, check SUBS
       */
      getPurchaseFromSku(BillingClient.ProductType.INAPP, sku) { inAppPurchase ->
        if (inAppPurchase != null) {
          onPurchaseRetrieved(inAppPurchase)
        } else {
          // SUBS is queried only when INAPP found nothing, so a sku owned as both types resolves
          // to the INAPP purchase.
          getPurchaseFromSku(BillingClient.ProductType.SUBS, sku, onPurchaseRetrieved)
        }
      }
    }
  }

  /**
   * Acknowledges the purchase asynchronously if it is not acknowledged yet.
   *
   * @param purchase The [Purchase] object to acknowledge.
   * @param onAcknowledgeFinished Callback with [BillingResult] to inform success or error.
   */
  fun acknowledgeAsync(
    purchase: Purchase,
    onAcknowledgeFinished: (BillingResult) -> Unit
  ) {
    // An already acknowledged purchase is reported as acknowledged.
    if (purchase.isAcknowledged) {
      onAcknowledgeFinished(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build())
    } else {
      val params = AcknowledgePurchaseParams.newBuilder()
        .setPurchaseToken(purchase.purchaseToken)
        .build()

      billingClient.acknowledgePurchase(params) { billingResult ->
        onAcknowledgeFinished(billingResult)
      }
    }
  }

  /**
   * Consumes the purchase asynchronously. For consumable IN-APP items (like game coins),
   * you typically consume the purchase to allow repeated purchases.
   *
   * @param purchase The [Purchase] object to consume.
   * @param onConsumeFinished Callback with [BillingResult] and the purchase token to inform success or error.
   */
  fun consumeAsync(
    purchase: Purchase,
    onConsumeFinished: (BillingResult, String) -> Unit
  ) {
    val consumeParams = ConsumeParams.newBuilder()
      .setPurchaseToken(purchase.purchaseToken)
      .build()

    billingClient.consumeAsync(consumeParams) { billingResult, purchaseToken ->
      onConsumeFinished(billingResult, purchaseToken)
    }
  }

  /**
   * Internal helper to handle a [Purchase] object, verifying its signature
   * and handing it off to the [purchaseListener].
   */
  private fun handlePurchase(billingResult: BillingResult, purchase: Purchase) {
    val signedData = purchase.originalJson
    val signature = purchase.signature
    val execItem = purchase.purchaseTime
    logInfo("Successful resultcode from purchase activity.")
    logInfo("Purchase data: $signedData")
    logInfo("Data signature: $signature")
    logInfo("Expected item : $execItem")

    try {
      // Only the first product id is read, and only for the failure log.
      val sku = purchase.products.first() // Retrieve the first product ID

      // A purchase whose signature does not verify against mSignatureBase64 is reported as ERROR
      // with a null purchase and never reaches the success path.
      if (Security.verifyPurchase(mSignatureBase64, signedData, signature)) {
        logInfo("Purchase signature successfully verified.")
      } else {
        logError("Purchase signature verification FAILED for sku $sku")
        val errorResult = BillingResult.newBuilder()
          .setResponseCode(BillingClient.BillingResponseCode.ERROR)
          .setDebugMessage("Purchase signature verification failed")
          .build()
        purchaseListener?.onPurchaseUpdated(errorResult, null)
        return
      }
    } catch (e: JSONException) {
      logError("Failed to parse purchase data.")
      e.printStackTrace()
      // On a parse error the listener gets the original result code with a null purchase.
      purchaseListener?.onPurchaseUpdated(billingResult, null)
      return
    }

    // If valid, we consider the purchase successful
    purchaseListener?.onPurchaseUpdated(billingResult, purchase)
  }

  /**
   * Called by the [BillingClient] when purchases are updated (e.g., user completes purchase flow).
   *
   * @param billingResult Indicates success or failure of the purchase flow.
   * @param purchases A list of [Purchase] objects if successful, or null if user cancels.
   */
  override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
    // Branch order matters. OK with a null list does not match the first branch and lands in the
    // error branch.
    when {
      /**
       * Purchase was successful
       */
      billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null -> {
        // Each purchase is verified and reported separately, so one update can call the listener
        // several times.
        for (purchase in purchases) {
          handlePurchase(billingResult, purchase)
        }
      }
      /**
       * User cancelled the purchase flow
       */
      billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED -> {
        // Cancellation is logged as info rather than error, but the listener still receives a null
        // purchase.
        logInfo("Purchase canceled - Response: ${billingResult.debugMessage}")
        purchaseListener?.onPurchaseUpdated(billingResult, null)
      }
      /**
       * Some other error occurred
       */
      else -> {
        logError(
          "Purchase failed. Result code: ${billingResult.responseCode}. " +
              "Response: ${billingResult.debugMessage}"
        )
        purchaseListener?.onPurchaseUpdated(billingResult, null)
      }
    }
  }

  /**
   * Initializes the billing client and starts the connection setup.
   * @param onFinishedSetup Callback with the [BillingResult], invoked only when the setup
   *        was successful.
   */
  fun startSetup(onFinishedSetup: BillingClientStateListener?) {
    // Build the BillingClient
    billingClient = BillingClient.newBuilder(context)
      .enablePendingPurchases()
      .setListener(this) // "this" is the PurchasesUpdatedListener
      .build()

    // The listener is created per call. onBillingSetupFinished fires for both success and failure.
    billingClient.startConnection(object : BillingClientStateListener {
      override fun onBillingSetupFinished(billingResult: BillingResult) {
        logInfo("Billing service connected.")
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
          logInfo("In-app billing was successfully set up ${context.packageName}")
          // Subscription support is checked only after a successful connection; a non-OK feature
          // response counts as unsupported.
          subscriptionsSupported = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).responseCode == BillingClient.BillingResponseCode.OK
          logInfo("In-app billing was successfully set up $subscriptionsSupported")
          // onFinishedSetup is called only on OK. After a failed setup or a disconnect, the caller
          // gets no callback at all.
          onFinishedSetup?.onBillingSetupFinished(billingResult)
        } else {
          logError(
            "Failed to set up In-app billing error code : ${billingResult.responseCode}" +
                " && debug message : ${billingResult.debugMessage}"
          )
        }
      }

      override fun onBillingServiceDisconnected() {
        // This typically is called if the connection is lost.
        logInfo("Billing service Disconnected.")
      }
    })
  }

  /**
   * End the billing client connection.
   * Call this when the Activity or Application is destroyed to free resources.
   */
  fun endConnection() {
    // Requires startSetup to have run, because billingClient is lateinit.
    billingClient.endConnection()
  }

  // ---------------------------------------------------
  // Internal Helper Methods
  // ---------------------------------------------------

  private fun logInfo(message: String) {
    Log.d(tag, message)
  }

  private fun logError(message: String) {
    // Every error line carries the same prefix, which makes billing failures easy to filter in the
    // log.
    Log.e(tag, "In-app billing error: $message")
  }

}
