package com.evdarix.lib.mlkc.model.legal

/**
 * No legal page by default; an app overrides the links it has.
 */
open class KSLegalConfiguration : ILegalConfiguration {
    override fun legalNoticeUrl(): String? = null
    override fun termsOfSaleUrl(): String? = null
    override fun termsOfUseUrl(): String? = null
    override fun privacyPolicyUrl(): String? = null

    override fun hasAtLeastOneLink(): Boolean =
        listOf(legalNoticeUrl(), termsOfSaleUrl(), termsOfUseUrl(), privacyPolicyUrl()).any { !it.isNullOrEmpty() }
}
