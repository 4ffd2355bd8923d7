/*
 * Opens legal pages inside the app for the home module. Each of the four goTo methods reads its
 * URL from the legal configuration. It pairs that URL with a fixed title string resource and
 * passes both to openUrlInApp. openUrlInApp forwards to the root activity only when the URL is
 * present.
 */
package com.evdarix.mlks.module.home.routers

import com.evdarix.lib.mlkc.model.legal.ILegalConfiguration
import com.evdarix.lib.mlkc.utilities.logger.Log
import com.evdarix.mlks.R
import com.evdarix.mlks.core.KSRootActivity
import com.evdarix.mlks.module.home.HomeContract

class HomeLegalRouter(
    val rootActivity: KSRootActivity,
    val legalConfiguration: ILegalConfiguration
) :
    HomeContract.LegalRouter {

    fun openUrlInApp(fromBottomMenu: Boolean, titleResId: Int, url: String?) {
        // A null or empty URL is only logged, so the root activity is never asked to open it and
        // nothing is shown.
        if (url.isNullOrEmpty()) {
            Log.d(TAG, "openUrlInApp: can't open the following url: $url (could be empty)")
        } else {
            rootActivity.openUrlInApp(fromBottomMenu, titleResId, url)
        }
    }

    override fun goToLegalNotice(fromBottomMenu: Boolean) {
        openUrlInApp(fromBottomMenu, R.string.ks_legal_notice_title, legalConfiguration.legalNoticeUrl())
    }

    override fun goToTermsOfSale(fromBottomMenu: Boolean) {
        openUrlInApp(fromBottomMenu, R.string.ks_terms_of_sale_title, legalConfiguration.termsOfSaleUrl())
    }

    override fun goToTermsOfUse(fromBottomMenu: Boolean) {
        openUrlInApp(fromBottomMenu, R.string.ks_terms_of_use_title, legalConfiguration.termsOfUseUrl())
    }

    override fun goToPrivacyPolicy(fromBottomMenu: Boolean) {
        openUrlInApp(fromBottomMenu, R.string.ks_privacy_policy_title, legalConfiguration.privacyPolicyUrl())
    }

    companion object {
        val TAG: String = HomeLegalRouter::class.java.simpleName
    }
}
