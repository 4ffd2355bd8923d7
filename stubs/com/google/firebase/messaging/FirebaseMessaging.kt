// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which is not served
// from Maven Central and needs Google Play services: the registration token is made on the device
// (random, one per process, as FCM gives one per app instance) instead of by Google's servers, and
// no message can arrive; topic subscriptions are kept in this process.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    val topics: MutableSet<String> = LinkedHashSet()

    private val token: String by lazy { UUID.randomUUID().toString() }

    fun getToken(): Task<String> = Tasks.forResult(token)

    fun subscribeToTopic(topic: String): Task<Void?> {
        topics += topic
        return Tasks.forResult(null)
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
