/*
 * Builds, once per presenter instance, lists of consent APIs from the app configuration, sorted
 * into functioning, ads, analytics, crash-report and exempted groups. It then renders those lists
 * as "<br>- "-separated text fields and as a space-separated name list. fillOtherApisText must run
 * before the text fields are read, and before saveGDPRSetting, because that method stores allSDKS
 * as it stands at call time. The two save methods write the user's consent choices to
 * PreferencesManager and log each choice under a localized title.
 */
package com.evdarix.mlks.module.gdpr

import android.content.Context
import androidx.annotation.StringRes
import com.evdarix.lib.mlkc.dependencies.managers.PreferencesManager
import com.evdarix.lib.mlkc.utilities.logger.Log
import com.evdarix.mlks.R
import com.evdarix.mlks.config.KSConfiguration
import com.evdarix.mlks.core.KSRootActivity
import com.evdarix.mlks.utils.GDPRUtils
import com.evdarix.mlks.utils.GDPRUtils.ConsentAPIS.*
import java.util.Date

class GdprSettingPresenter {

    /*********************
     * FIELD
     **********************/

    var adsAPI = ""
    /**
     * Each of these text fields stays empty until fillOtherApisText runs; after that it holds one
     * "<br>- " line per API of its group.
     */
    var analyticsAPI = ""
    var functioningAPI = ""
    var crashReportsAPI = ""
    var exemptedAPI = ""
    var allSDKS = ""
    /**
     * Holds every group's lines, concatenated in the order functioning, ads, analytics, crash,
     * exempted.
     */
    var oldValueForAllSDKS = ""
    /**
     * Set only at the very end of fillOtherApisText. The lists below are appended to and never
     * cleared, so without this guard a second call would duplicate every entry.
     */
    var apisHasBeenFilled = false

    private var adsApis = arrayListOf<GDPRUtils.ConsentAPIS>()
    private var analyticsApis = arrayListOf<GDPRUtils.ConsentAPIS>()
    private var functioningApis = arrayListOf<GDPRUtils.ConsentAPIS>()
    private var crashReportApis = arrayListOf<GDPRUtils.ConsentAPIS>()
    private var exemptedApis = arrayListOf<GDPRUtils.ConsentAPIS>()

    /*********************
     * FUNCTION
     **********************/

    fun fillOtherApisText(rootActivity: KSRootActivity) {
        if (apisHasBeenFilled) {
            return
        }

        val configuration: KSConfiguration = rootActivity.appConfiguration
        functioningApis.add(AUTHENTICATION_COOKIE)
        // This check uses isNullOrEmpty, so a whitespace-only URL still adds ACPM; the other
        // string checks use isNullOrBlank.
        if (!configuration.ojdURL().isNullOrEmpty())
            functioningApis.add(ACPM)

        if (configuration.pushEnableNotifications()) {
            functioningApis.add(FIREBASE_MESSAGING)
            functioningApis.add(PUSH_EVDARIX)
        }

        if (configuration.googleAdsEnabled()) {
            adsApis.add(GOOGLE_ADS)
        }

        if (configuration.outbrainEnabled()) {
            adsApis.add(OUTBRAIN)
        }

        if (!configuration.smartAdServerPageId(rootActivity).isNullOrBlank()) {
            adsApis.add(SMART)
        }

        if (!configuration.adjustAppToken().isNullOrBlank()) {
            analyticsApis.add(ADJUST)
        }

        // Only a positive site id counts, so 0 or a negative id adds neither entry. With exempt
        // mode on, AT_INTERNET is added to both the analytics and exempted groups, so it then
        // appears twice in allSDKS and oldValueForAllSDKS.
        if (configuration.xitiSiteID(rootActivity) > 0) {
            analyticsApis.add(AT_INTERNET)

            if (configuration.isExemptModeEnabled)
                exemptedApis.add(AT_INTERNET)
        }

        if (!configuration.batchApiKey().isNullOrBlank()) {
            analyticsApis.add(BATCH)
        }

        if (configuration.enableAnalytics()) {
            analyticsApis.add(FIREBASE_ANALYTICS)
        }

        // Added whatever the configuration says, so analyticsAPI is never empty after a fill.
        analyticsApis.add(EVDARIX_ANALYTICS)

        if (configuration.localyticsEnabled()) {
            analyticsApis.add(LOCALYTICS)
        }

        if (!configuration.wonderPushClientId().isNullOrBlank()) {
            analyticsApis.add(WONDERPUSH)
        }

        if (configuration.isSentryEnabled) {
            crashReportApis.add(EVDARIX_CRASH)
        }
        // The text fields are rendered only after all five lists are complete.
        functioningAPI = describeApis(rootActivity, functioningApis)
        analyticsAPI = describeApis(rootActivity, analyticsApis)
        adsAPI = describeApis(rootActivity, adsApis)
        crashReportsAPI = describeApis(rootActivity, crashReportApis)
        exemptedAPI = describeApis(rootActivity, exemptedApis)
        buildSdkDescriptions(rootActivity)
        collectSdkNames()
        apisHasBeenFilled = true
    }

    /**
     * For [A, B] this gives "<br>- " plus A's text, followed by "<br>- " plus B's text. An empty
     * list gives "".
     */
    private fun describeApis(context: Context, consentApisList: ArrayList<GDPRUtils.ConsentAPIS>): String {
        var description = ""
        for (consentApis in consentApisList) {
            description += formatApiLine(context, consentApis.stringRes)
        }
        return description
    }

    /**
     * Appends with += instead of assigning, so each call adds to what is already there;
     * fillOtherApisText calls it only behind the fill guard.
     */
    private fun buildSdkDescriptions(context: Context) {
        for (consentApis in functioningApis) {
            oldValueForAllSDKS += formatApiLine(context, consentApis.stringRes)
        }
        for (consentApis in adsApis) {
            oldValueForAllSDKS += formatApiLine(context, consentApis.stringRes)
        }
        for (consentApis in analyticsApis) {
            oldValueForAllSDKS += formatApiLine(context, consentApis.stringRes)
        }
        for (consentApis in crashReportApis) {
            oldValueForAllSDKS += formatApiLine(context, consentApis.stringRes)
        }
        for (consentApis in exemptedApis) {
            oldValueForAllSDKS += formatApiLine(context, consentApis.stringRes)
        }
    }

    /**
     * Uses the enum constant names, not localized text. It visits analytics before ads, unlike
     * buildSdkDescriptions.
     */
    private fun collectSdkNames() {
        for (consentApis in functioningApis) {
            // Each name is followed by a space, e.g. "AUTHENTICATION_COOKIE EVDARIX_ANALYTICS "
            // with a trailing space.
            allSDKS += "${consentApis.name} "
        }
        for (consentApis in analyticsApis) {
            allSDKS += "${consentApis.name} "
        }
        for (consentApis in adsApis) {
            allSDKS += "${consentApis.name} "
        }
        for (consentApis in crashReportApis) {
            allSDKS += "${consentApis.name} "
        }
        for (consentApis in exemptedApis) {
            allSDKS += "${consentApis.name} "
        }
    }

    /**
     * The string resource is resolved through the given context, so the text follows that
     * context's locale.
     */
    private fun formatApiLine(context: Context, @StringRes apiKeyStringRes: Int): String {
        return "<br>- ${context.getString(apiKeyStringRes)}"
    }

    /**
     * All three flags default to true, so a call with only the context and manager records full
     * consent. The call also marks the cookie policy as shown and stamps the change time.
     */
    fun saveGDPRSetting(context: Context, preferencesManager: PreferencesManager, analyticsEnabled: Boolean = true, adsEnabled: Boolean = true, crashReportEnabled: Boolean = true) {
        // update preferences
        preferencesManager.save(PreferencesManager.KEY.ADS_ENABLED, adsEnabled)
        Log.i("GDPR :: ${context.getString(R.string.gdpr_ads_title)}", context.getString(if (adsEnabled) R.string.gdpr_authorized_text else R.string.gdpr_rejected_text))

        preferencesManager.save(PreferencesManager.KEY.ANALYTICS_ENABLED, analyticsEnabled)
        Log.i("GDPR :: ${context.getString(R.string.gdpr_analytics_title)}", context.getString(if (analyticsEnabled) R.string.gdpr_authorized_text else R.string.gdpr_rejected_text))

        preferencesManager.save(PreferencesManager.KEY.CRASH_REPORT_ENABLED, crashReportEnabled)
        Log.i("GDPR :: ${context.getString(R.string.gdpr_crash_title)}", context.getString(if (crashReportEnabled) R.string.gdpr_authorized_text else R.string.gdpr_rejected_text))

        preferencesManager.save(PreferencesManager.KEY.DID_SHOW_COOKIES_POLICY, true)
        // Date().time is milliseconds since the Unix epoch.
        preferencesManager.save(PreferencesManager.KEY.LAST_TIME_CHANGED_COOKIES, Date().time)
        // Stores allSDKS as it is now, which is the empty string if fillOtherApisText has not run
        // on this instance.
        preferencesManager.save(PreferencesManager.KEY.LIST_OF_GDPR_SDKS, allSDKS)
    }

    /**
     * Writes only the exempted flag, leaving the other consent keys, the shown flag and the
     * timestamp untouched.
     */
    fun saveExemptedSettings(context: Context, preferencesManager: PreferencesManager, exemptedCookiesEnabled: Boolean) {
        preferencesManager.save(PreferencesManager.KEY.EXEMPTED_COOKIES_ENABLED, exemptedCookiesEnabled)
        Log.i("GDPR :: ${context.getString(R.string.exempt_cookie_title)}", context.getString(if (exemptedCookiesEnabled) R.string.gdpr_authorized_text else R.string.gdpr_rejected_text))
    }
}
