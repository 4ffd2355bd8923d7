/*
 * Shows a full-screen consent banner over an activity's view group and records the user's choice.
 * addGDPRUtils checks stored preferences against the presenter's SDK list, inflates the banner and
 * wires its three buttons. Each button handler then detaches the banner through removeView. The
 * companion holds the presenter and one banner view as shared state, so a new banner replaces the
 * tracked one.
 */
package com.evdarix.mlks.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.StringRes

import com.evdarix.lib.mlkc.dependencies.managers.PreferencesManager
import com.evdarix.mlks.R
import com.evdarix.mlks.core.KSApplication
import com.evdarix.mlks.core.KSRootActivity
import com.evdarix.mlks.module.gdpr.GDPRSettingFragment
import com.evdarix.mlks.module.gdpr.GdprSettingPresenter

import java.util.Date

internal class GDPRUtils {
	companion object {
		/**
		 * Replaced on every consented addGDPRUtils call; the button handlers read this field when
		 * clicked, so they use whichever presenter was set last.
		 */
		var presenter = GdprSettingPresenter()
		private var gdprView: View? = null

		internal fun openSettings(
				parentView: ViewGroup,
				rootActivity: KSRootActivity,
				view: View) {
			// The banner is dropped before the settings fragment is pushed, so it no longer covers
			// the screen.
			removeView(parentView)
			rootActivity.pushFragment(GDPRSettingFragment(), GDPRSettingFragment::class.java.simpleName)
		}

		private fun acceptAllSettings(
				rootActivity: KSRootActivity,
				preferencesManager: PreferencesManager,
				parentView: ViewGroup,
				view: View) {
			presenter.saveGDPRSetting(rootActivity, preferencesManager)
			removeView(parentView) 
		}

		private fun continueWithoutAccepting(
				rootActivity: KSRootActivity,
				preferencesManager: PreferencesManager,
				parentView: ViewGroup,
				view: View) {
			// Every consent flag is passed as false here, while acceptAllSettings relies on the
			// presenter's default arguments.
			presenter.saveGDPRSetting(
					context = rootActivity,
					preferencesManager = preferencesManager,
					analyticsEnabled = false,
					adsEnabled = false,
					crashReportEnabled = false)
			removeView(parentView) 
		}

		fun addGDPRUtils(activity: KSRootActivity, view: ViewGroup) {
			val applicationContext = activity.applicationContext
			// Nothing happens unless the application is a KSApplication and consent is enabled in
			// the app configuration.
			if (applicationContext is KSApplication && activity.appConfiguration.isConsentEnabled) {
				presenter = GdprSettingPresenter()
				presenter.fillOtherApisText(activity)
				val preferencesManager = applicationContext.dependencies.preferencesManager
				// This runs before the stored list is read below, so an old-format list equal to
				// the presenter's old value is not counted as a change.
				updateOutdatedSdkList(preferencesManager)
				val allSDKsPreference = preferencesManager.getSync<String?>(PreferencesManager.KEY.LIST_OF_GDPR_SDKS, null)
				val shouldShowCookiePolicy = preferencesManager.getSync(PreferencesManager.KEY.DID_SHOW_COOKIES_POLICY, false)
				val lastTimeChangedCookies = preferencesManager.getSync(PreferencesManager.KEY.LAST_TIME_CHANGED_COOKIES, 0L)
				// 400 days in milliseconds
				val shouldShowCookiesPolicyForOldUsers = Date().time - lastTimeChangedCookies > 34560000000L
				val didSDKsListChange = presenter.allSDKS != allSDKsPreference
				// The banner shows when the flag read from DID_SHOW_COOKIES_POLICY is false, the
				// last change is too old, or the stored SDK list differs from the presenter's.
				if (!shouldShowCookiePolicy || shouldShowCookiesPolicyForOldUsers || didSDKsListChange) {
					// An earlier banner is detached from this group before a new one is inflated.
					if (gdprView != null) removeView(view)
					gdprView = LayoutInflater.from(view.context).inflate(R.layout.fragment_gdpr, view, false)
					gdprView?.findViewById<TextView>(R.id.gdpr_title)?.text = activity.getString(
							if (presenter.adsAPI.isEmpty()) R.string.gdpr_dialog_description else R.string.gdpr_dialog_description_with_ads,
							activity.appConfiguration.kioskTitle(activity))
					view.addView(gdprView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
					gdprView?.findViewById<TextView>(R.id.configure_button)?.setOnClickListener {
						openSettings(view, activity, it)
					}
					gdprView?.findViewById<TextView>(R.id.accept_all_button)?.setOnClickListener {
						acceptAllSettings(activity, preferencesManager, view, it)
					}
					gdprView?.findViewById<View>(R.id.continue_without_accepting)?.setOnClickListener {
						continueWithoutAccepting(activity, preferencesManager, view, it)
					}
				}
			}
		}

		private fun updateOutdatedSdkList(preferencesManager: PreferencesManager) {
			val allSDKsPreference = preferencesManager.getSync<String?>(PreferencesManager.KEY.LIST_OF_GDPR_SDKS, null)
			if (allSDKsPreference?.contains("<br>") == true && allSDKsPreference == presenter.oldValueForAllSDKS) {
				//Remove old list of the sdks
				preferencesManager.save(PreferencesManager.KEY.LIST_OF_GDPR_SDKS, presenter.allSDKS)
			}
		}

		fun removeView(viewGroup: ViewGroup) {
			gdprView?.let { viewGroup.removeView(it) }
			gdprView = null
		}
	}

	/**
	 * Pairs each consent API with the string resource that names it.
	 */
	enum class ConsentAPIS(@StringRes val stringRes: Int) {
		AUTHENTICATION_COOKIE(R.string.gdpr_authentication_cookie),
		ACPM(R.string.gdpr_acpm_cookie),
		FIREBASE_MESSAGING(R.string.gdpr_firebase_messaging_cookie),
		PUSH_EVDARIX(R.string.gdpr_push_evdarix_cookie),
		GOOGLE_ADS(R.string.gdpr_google_ads_cookie),
		OUTBRAIN(R.string.gdpr_outbrain_cookie),
		SMART(R.string.gdpr_smart_cookie),
		ADJUST(R.string.gdpr_adjust_cookie),
		AT_INTERNET(R.string.gdpr_at_internet_cookie),
		BATCH(R.string.gdpr_batch_cookie),
		FIREBASE_ANALYTICS(R.string.gdpr_firebase_analytics_cookie),
		EVDARIX_ANALYTICS(R.string.gdpr_evdarix_analytics_cookie),
		EVDARIX_CRASH(R.string.gdpr_evdarix_crash_report_cookie),
		LOCALYTICS(R.string.gdpr_localytics_cookie),
		WONDERPUSH(R.string.gdpr_wonderpush_cookie);
	}
}
