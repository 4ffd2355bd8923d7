package com.evdarix.lib.mlkc.utilities.purchase.backend.googleplay.models

import com.google.gson.annotations.SerializedName

/**
 * One owned purchase sent to purchase/restore: its kind ("item" or "subscription"), the store's
 * purchase token and the product.
 */
data class Restore(
    @SerializedName("kind") val kind: String,
    @SerializedName("token") val token: String,
    @SerializedName("product_id") val productId: String,
)
