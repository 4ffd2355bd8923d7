/*
 * Forwards lifecycle, consent, push and tracking-event callbacks to each registered service, in
 * the order the services were added. onCreate stores the event observable and onStart subscribes
 * to it, so onCreate must run first or the lateinit read throws. Subscriptions made in onStart are
 * cleared in onStop, so events reach ITrackingService entries only between start and stop.
 */
package com.evdarix.lib.mlkc.dependencies.managers.tracking

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import com.evdarix.lib.mlkc.model.consents.ConsentsType
import com.evdarix.lib.mlkc.utilities.logger.Log
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

class KCTrackingManager constructor(val applicationContext: Context) : ITrackingManager {

    private val tag                 = KCTrackingManager::class.java.simpleName
    private val compositeDisposable = CompositeDisposable()

    private lateinit var eventObservable: Observable<Any>

    override val services = mutableListOf<ITrackingManager.Service>()

    /**
     * There is no duplicate check, so a service added twice receives every callback twice.
     */
    override fun addService(service: ITrackingManager.Service) {
        services.add(service)
    }

    override fun removeService(service: ITrackingManager.Service) {
        // indexOf returns -1 for an absent service, which fails the range check, so nothing is
        // removed; only the first occurrence is removed.
        val position = services.indexOf(service)
        if (position in 0 until services.size) services.removeAt(position)
    }

    override fun init(application: Application) {
        services.forEach {
            it.init(application)
        }
    }

    override fun onConsentsChanged(consentType: ConsentsType, newState: Boolean) {
        Log.d(tag, "onConsentsChanged: type: $consentType, state: $newState")
        services.forEach {
            it.onConsentsChanged(consentType, newState)
        }
    }

    /**
     * This replaces any earlier observable, but subscriptions already made stay on the old one
     * until onStop clears them.
     */
    override fun onCreate(activity: Activity, eventObservable: Observable<Any>) {
        this.eventObservable = eventObservable
        services.forEach {
            it.onCreate(activity)
        }
    }

    override fun onDestroy(activity: Activity) {
        services.forEach {
            it.onDestroy(activity)
        }
    }

    override fun onMessageReceived(message: Any): Boolean {
        Log.d(tag, "onMessageReceived: message: $message")
        // map runs over the whole list before any, so every push service sees the message even
        // after one returns true; with no push services the result is false.
        return services.filterIsInstance<IPushService>()
                .map { it.onMessageReceived(message) }
                .any { it }
    }

    override fun onNewIntent(activity: Activity, intent: Intent) {
        services.forEach {
            it.onNewIntent(activity, intent)
        }
    }

    override fun onNewToken(token: String) {
        Log.d(tag, "onNewToken: token: $token")
        services.filterIsInstance<IPushService>()
                .forEach {
                    it.onNewToken(token)
                }
    }

    override fun onPause(activity: Activity) {
        services.forEach {
            it.onPause(activity)
        }
    }

    override fun onResume(activity: Activity) {
        services.forEach {
            it.onResume(activity)
        }
    }

    override fun onStart(activity: Activity) {
        services.forEach {
            it.onStart(activity)
        }

        // Each onStart adds a new subscription, so calling it twice without an onStop between
        // delivers each event twice.
        eventObservable.subscribe(
                { dispatchTrackEvent(it) },
                { logEventError(it) },
                { logEventsCompleted() }
        ).also { compositeDisposable.add(it) }
    }

    override fun onStop(activity: Activity) {
        services.forEach {
            it.onStop(activity)
        }
        // Unlike dispose, clear leaves the container usable, so the next onStart can add to it
        // again.
        compositeDisposable.clear()
    }

    private fun dispatchTrackEvent(event: Any) {
        services.filterIsInstance<ITrackingService>()
                .forEach { it.onTrackEvent(event) }
    }

    private fun logEventError(e: Throwable) {
        Log.d(tag, "tracking events: error: ${e.message}")
    }

    private fun logEventsCompleted() {
        Log.d(tag, "tracking events: completed")
    }

}
