// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links), which is not served
// from Maven Central: a long dynamic link (https://<domain>.page.link/?link=<deep link>&...) is read in
// place; short links, which need the Firebase service to be expanded, give no link.
package com.google.firebase.dynamiclinks

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class PendingDynamicLinkData(val link: Uri?)

class FirebaseDynamicLinks private constructor() {

    /** The intent's dynamic link, or a null result when the intent carries none that can be read. */
    fun getDynamicLink(intent: Intent?): Task<PendingDynamicLinkData?> {
        val data = intent?.data
        val link = if (data != null && data.host?.endsWith(".page.link") == true) data.getQueryParameter("link") else null
        return Tasks.forResult(link?.let { PendingDynamicLinkData(Uri.parse(it)) })
    }

    companion object {
        private val instance = FirebaseDynamicLinks()

        @JvmStatic
        fun getInstance(): FirebaseDynamicLinks = instance
    }
}
