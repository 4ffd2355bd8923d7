/*
 * Shows a page whose URL and title travel in the fragment's arguments. newInstance stores both in
 * a Bundle. Once the view exists, onViewCreated passes the URL to setURL, and getTitle reads the
 * title for the toolbar.
 */
package com.evdarix.mlks.module.base

import android.content.Context
import android.os.Bundle
import android.view.View

/**
 * A web page shown inside the app, with its title in the toolbar.
 */
class KSWebViewDialogFragment : KSBaseWebViewDialogFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When the URL is absent or null, setURL is never called.
        arguments?.getString(ARG_URL)?.let { setURL(it) }
    }

    override fun getTitle(context: Context): String? = arguments?.getString(ARG_TITLE)

    override fun isBackIconDisplayed(): Boolean = true

    companion object {
        const val ARG_URL = "url"
        const val ARG_TITLE = "title"

        @JvmStatic
        fun newInstance(url: String?, title: String): KSWebViewDialogFragment =
            KSWebViewDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_URL, url)
                    putString(ARG_TITLE, title)
                }
            }
    }
}
