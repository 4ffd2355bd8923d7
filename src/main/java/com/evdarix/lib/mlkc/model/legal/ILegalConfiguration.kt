package com.evdarix.lib.mlkc.model.legal

/**
 * The links of the legal pages; null when the app has none.
 */
interface ILegalConfiguration {
    fun legalNoticeUrl(): String?
    fun termsOfSaleUrl(): String?
    fun termsOfUseUrl(): String?
    fun privacyPolicyUrl(): String?
    fun hasAtLeastOneLink(): Boolean
}
