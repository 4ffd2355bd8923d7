/*
 * Declares the hub that holds the tracking services and relays to them the application's start,
 * consent changes, activity lifecycle, new intents and push traffic. Only the manager's onCreate
 * takes an event stream; the services' onCreate gets just the activity.
 */
package com.evdarix.lib.mlkc.dependencies.managers.tracking

import android.app.Activity
import android.app.Application
import android.content.Intent
import com.evdarix.lib.mlkc.model.consents.ConsentsType
import io.reactivex.Observable

/**
 * Hands the app's lifecycle, consents, events and push messages on to its tracking services.
 */
interface ITrackingManager {
    /**
     * The list is mutable and exposed, so services can be changed without going through addService
     * or removeService.
     */
    val services: MutableList<Service>
    fun addService(service: Service)
    fun removeService(service: Service)
    fun init(application: Application)
    fun onConsentsChanged(consentType: ConsentsType, newState: Boolean)
    fun onCreate(activity: Activity, eventObservable: Observable<Any>)
    fun onDestroy(activity: Activity)
    fun onPause(activity: Activity)
    fun onResume(activity: Activity)
    fun onStart(activity: Activity)
    fun onStop(activity: Activity)
    fun onNewIntent(activity: Activity, intent: Intent)
    /**
     * Returns a Boolean, as IPushService does, that tells whether the message was taken.
     */
    fun onMessageReceived(message: Any): Boolean
    fun onNewToken(token: String)

    /**
     * A tracking service, told of the app's lifecycle and consents.
     */
    interface Service {
        fun init(application: Application)
        fun onConsentsChanged(consentType: ConsentsType, newState: Boolean)
        fun onCreate(activity: Activity)
        fun onDestroy(activity: Activity)
        fun onPause(activity: Activity)
        fun onResume(activity: Activity)
        fun onStart(activity: Activity)
        fun onStop(activity: Activity)
        fun onNewIntent(activity: Activity, intent: Intent)
    }
}
