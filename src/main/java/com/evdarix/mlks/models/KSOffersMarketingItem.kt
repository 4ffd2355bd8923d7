/*
 * Holds an image resource and two texts for one offers marketing entry.
 */
package com.evdarix.mlks.models

data class KSOffersMarketingItem(
    val imageRes: Int,
    val titleText: String,
    val subTitleText: String
)
