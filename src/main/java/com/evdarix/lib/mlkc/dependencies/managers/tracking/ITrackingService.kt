package com.evdarix.lib.mlkc.dependencies.managers.tracking

/**
 * A service that is sent the app's events (KSEvent objects).
 */
interface ITrackingService {
    fun onTrackEvent(event: Any)
}
