/*
 * Implements ITrackingManager.Service and ITrackingService in one open class. A single subclass
 * can therefore take both the lifecycle calls and the tracked events.
 */
package com.evdarix.lib.mlkc.dependencies.managers.tracking

import android.app.Activity
import android.app.Application
import android.content.Intent
import com.evdarix.lib.mlkc.model.consents.ConsentsType

/**
 * Base of the tracking services: every callback does nothing until a subclass overrides it.
 */
open class KCTrackingService : ITrackingManager.Service, ITrackingService {
    override fun init(application: Application) {}
    override fun onConsentsChanged(consentType: ConsentsType, newState: Boolean) {}
    override fun onCreate(activity: Activity) {}
    override fun onDestroy(activity: Activity) {}
    override fun onPause(activity: Activity) {}
    override fun onResume(activity: Activity) {}
    override fun onStart(activity: Activity) {}
    override fun onStop(activity: Activity) {}
    override fun onNewIntent(activity: Activity, intent: Intent) {}
    /**
     * Events arrive typed as Any, so a subclass has to check their type itself.
     */
    override fun onTrackEvent(event: Any) {}
}
