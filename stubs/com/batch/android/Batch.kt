// Stand-in for the Batch push and analytics SDK (com.batch.android:batch-sdk), which is not served
// from Maven Central: the members KSBatchTrackingService calls. Nothing leaves the device; the
// configuration, the push display settings, the user's identifier and the tracked events are kept
// in this process.
package com.batch.android

import android.app.Activity
import android.content.Intent

object Batch {
    var config: Config? = null
        private set

    /** Intents handed on by the activities (push opens are read from them). */
    val newIntents: MutableList<Intent> = mutableListOf()

    @JvmStatic
    fun setConfig(config: Config) {
        this.config = config
    }

    @JvmStatic
    fun onNewIntent(activity: Activity, intent: Intent) {
        newIntents += intent
    }

    object Push {
        var manualDisplay = false
            private set
        var smallIconResourceId = 0
            private set
        var notificationsColor = 0
            private set

        @JvmStatic
        fun setManualDisplay(manualDisplay: Boolean) {
            this.manualDisplay = manualDisplay
        }

        @JvmStatic
        fun setSmallIconResourceId(resourceId: Int) {
            smallIconResourceId = resourceId
        }

        @JvmStatic
        fun setNotificationsColor(color: Int) {
            notificationsColor = color
        }
    }

    object User {
        /** The identifier last saved by an editor. */
        var identifier: String? = null
            internal set

        /** The tracked events, in order. */
        val events: MutableList<TrackedEvent> = mutableListOf()

        @JvmStatic
        fun editor() = BatchUserDataEditor()

        @JvmStatic
        fun trackEvent(name: String, label: String?, data: BatchEventData?) {
            events += TrackedEvent(name, label, data?.attributes.orEmpty().toMap())
        }
    }

    data class TrackedEvent(val name: String, val label: String?, val attributes: Map<String, String>)
}

class Config(val apiKey: String?) {
    var canUseAdvertisingID = true
        private set
    var canUseAdvancedDeviceInformation = true
        private set

    fun setCanUseAdvertisingID(canUse: Boolean): Config = apply { canUseAdvertisingID = canUse }

    fun setCanUseAdvancedDeviceInformation(canUse: Boolean): Config = apply { canUseAdvancedDeviceInformation = canUse }
}

class BatchEventData {
    internal val attributes = LinkedHashMap<String, String>()

    fun put(key: String, value: String): BatchEventData = apply { attributes[key] = value }
}

/**
 * Changes to the user's data, applied by save().
 */
class BatchUserDataEditor internal constructor() {
    private var identifier: String? = null
    private var identifierChanged = false

    fun setIdentifier(identifier: String?): BatchUserDataEditor = apply {
        this.identifier = identifier
        identifierChanged = true
    }

    fun save() {
        if (identifierChanged) Batch.User.identifier = identifier
    }
}
