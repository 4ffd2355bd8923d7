/*
 * Forwards the app's tracking events, consent changes and new intents to the Batch SDK, and keeps
 * the Batch user identifier in step with the analytics preference. init must run first, because it
 * configures Batch and assigns preferencesManager, which updateUserInformation reads. onTrackEvent
 * opens one Batch user editor per event, lets the login and logout handlers change it, and saves
 * it once at the end. Download and reader events become named Batch events through trackEvent.
 * Turning the analytics consent on or off rebuilds the Batch config with matching device-data
 * flags and rewrites the identifier.
 */
package com.evdarix.mlks.batch.listeners

import android.app.Activity
import android.app.Application
import android.content.Intent

import androidx.core.content.ContextCompat

import com.batch.android.Batch
import com.batch.android.BatchActivityLifecycleHelper
import com.batch.android.BatchEventData
import com.batch.android.BatchUserDataEditor
import com.batch.android.Config
import com.evdarix.lib.mlkc.dependencies.managers.PreferencesManager
import com.evdarix.lib.mlkc.dependencies.managers.tracking.KCTrackingService
import com.evdarix.lib.mlkc.dependencies.stores.KCSharedPreferencesManager
import com.evdarix.lib.mlkc.model.KCIssueRelease
import com.evdarix.lib.mlkc.model.KCMember
import com.evdarix.lib.mlkc.model.consents.ConsentsType
import com.evdarix.lib.mlkc.utilities.logger.Log
import com.evdarix.lib.mlkc.utilities.model.KCAttributes
import com.evdarix.mlks.config.KSConfiguration
import com.evdarix.mlks.core.events.KSEvent

/**
 * kiosk Tracking Service for kiosk batch library.
 */
open class KSBatchTrackingService(
    val configuration : KSConfiguration,
    val pushIconResId : Int? = null,
    val notificationColorResId : Int? = null
) : KCTrackingService() {


    /**
     * Assigned in init; reading it earlier, for example through updateUserInformation, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var preferencesManager: PreferencesManager


    companion object {
        /**
         * Log tag taken from KSBatchTrackingService::class, so subclasses still log under this
         * name.
         */
        val TAG = KSBatchTrackingService::class.java.simpleName
    }

    /*
    ||--------------------------------------------------------------------------------
    || Initialisation
    ||--------------------------------------------------------------------------------
    */


    override fun init(application: Application) {

        super.init(application)

        // SetUp Batch
        Batch.setConfig(Config(configuration.batchApiKey()))
        // Manual display stops Batch from showing push notifications itself, which leaves display
        // to the app.
        Batch.Push.setManualDisplay(true)

        preferencesManager = KCSharedPreferencesManager(application)

        // Icon and color are set only when supplied; the color is a resource id that ContextCompat
        // resolves to a color int before it goes to Batch.
        pushIconResId?.let {
            Batch.Push.setSmallIconResourceId(it)
        }

        notificationColorResId?.let {
            Batch.Push.setNotificationsColor(ContextCompat.getColor(application, it))
        }

        // Configure lifecycle
        application.registerActivityLifecycleCallbacks(BatchActivityLifecycleHelper())
    }


    /*
    ||--------------------------------------------------------------------------------
    || Privacy
    ||--------------------------------------------------------------------------------
    */


    /**
     * Called when analytics consents change
     */
    fun onAnalyticsConsentsChanged(newState: Boolean) {


        // Tracking
        Log.d(TAG, "manageAnalyticsConsents: state: ${newState}")

        // A fresh Config from the same API key replaces the one set in init; advertising ID and
        // advanced device information are both allowed only while consent is granted, so newState
        // = false turns both off.
        Batch.setConfig(Config(configuration.batchApiKey()).apply {
            this.setCanUseAdvertisingID(newState)
            this.setCanUseAdvancedDeviceInformation(newState)
        })

        // Update user information
        updateUserInformation()
    }

    override fun onConsentsChanged(consentType: ConsentsType, newState: Boolean) {
        super.onConsentsChanged(consentType, newState)

        // Only the analytics consent affects Batch here; other consent types stop after the base
        // handler.
        if(consentType == ConsentsType.ANALYTICS) {

            onAnalyticsConsentsChanged(newState = newState)

        }
    }


    /*
    ||--------------------------------------------------------------------------------
    || User
    ||--------------------------------------------------------------------------------
    */


    /**
     * Track event with attributes
     */
    override fun onTrackEvent(event: Any) {

        if(event is KSEvent) {

            // One editor is shared by the login and logout handlers and saved once below, so their
            // changes are written together; other event types still open and save an editor
            // without changing it.
            val batchEditor = Batch.User.editor()

            when (event.event) {
                KSEvent.Event.CORE_FINISH_LOGIN -> trackLoginEvent(event, batchEditor)
                KSEvent.Event.CORE_FINISH_LOGOUT -> trackLogoutEvent(event, batchEditor)


                KSEvent.Event.CORE_FINISH_DOWNLOAD -> {
                    // Expects infos to hold a KCIssueRelease under "release"; a null infos map or
                    // a value of another type throws here.
                    val release = event.infos!!["release"] as KCIssueRelease
                    trackEvent("download", KCAttributes(release))
                }
                KSEvent.Event.CORE_PRESENT_READER -> {
                    val release = event.infos!!["release"] as KCIssueRelease
                    trackEvent("read", KCAttributes(release))
                }
                else -> {

                }
            }

            // Save changes
            batchEditor.save()
        }
    }


    /**
     * Track event by name
     */
    fun trackEvent(eventName: String, attributes: KCAttributes) {

        // Attributes are sent only when they carry a title; a missing or null title skips the
        // event entirely, and a title that is not a String throws ClassCastException.
        val title = attributes.value["title"] as String?

        title?.let {

            val batchEventAttributes = BatchEventData()
            val map = attributes.toMap()

            // Every attribute entry is copied unchanged into the Batch event data, and the title
            // is also passed as the event label.
            for(item in map) {

                batchEventAttributes.put(item.key, item.value)

            }

            Batch.User.trackEvent(eventName, title, batchEventAttributes)
        }
    }


    /**
     * Update information about a user (either during batch or manually in case where analytics are disabled)
     */
    open fun updateUserInformation(batchUserDataEditor: BatchUserDataEditor? = null) {

        // With a caller's editor, the changes join that caller's batch and the caller saves them;
        // without one, a fresh editor is created and saved below.
        val batchEditor = batchUserDataEditor ?: Batch.User.editor()

        // Set member informations
        if(preferencesManager.getSync(PreferencesManager.KEY.ANALYTICS_ENABLED, false)) {
            // The identifier follows the ANALYTICS_ENABLED preference, false when absent: if it is
            // true, the main authenticated member's mid is used (null when nobody is logged in),
            // and otherwise the identifier is cleared.
            batchEditor.setIdentifier(getUserId())

        } else {
            batchEditor.setIdentifier(null)
        }

        // Only save if there is no associated editor in batch
        if(batchUserDataEditor== null) {
            batchEditor.save()
        }
    }


    /**
     * Return UserId
     */
    open fun getUserId() : String? {

        // Set user id
        val member = KCMember.getMainAuthenticatedMember()
        return member?.mid
    }


    /*
    ||--------------------------------------------------------------------------------
    || Activity lifecycle
    ||--------------------------------------------------------------------------------
    */


    /**
     * Called when onNewIntent is called
     */
    override fun onNewIntent(activity: Activity, intent: Intent) {
        // Hands each new intent to Batch together with its activity.
        Batch.onNewIntent(activity, intent)
    }


    /*
    ||--------------------------------------------------------------------------------
    || Track events
    ||--------------------------------------------------------------------------------
    */


    open fun trackLoginEvent(event: KSEvent, batchUserDataEditor : BatchUserDataEditor) {

        // Set member informations
        updateUserInformation(batchUserDataEditor)
    }

    /**
     * Only clears the identifier on the shared editor; onTrackEvent saves it after this returns.
     */
    open fun trackLogoutEvent(event: KSEvent, batchUserDataEditor : BatchUserDataEditor) {

        // Update user information
        batchUserDataEditor.setIdentifier(null)
    }
}
