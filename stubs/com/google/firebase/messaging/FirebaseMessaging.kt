// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which is not served
// from Maven Central and needs Google Play services: no registration token can be had here, so
// getToken fails; topic subscriptions are kept in this process.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseMessaging private constructor() {
    val topics: MutableSet<String> = LinkedHashSet()

    fun getToken(): Task<String> = Tasks.forException(IllegalStateException("Firebase Cloud Messaging is not available"))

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
