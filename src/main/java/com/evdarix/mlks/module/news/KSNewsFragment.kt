/*
 * Loads the configuration's news address into the web view dialog once its view exists. With no
 * root activity, configuration or address, nothing is loaded.
 */
package com.evdarix.mlks.module.news

import android.content.Context
import android.os.Bundle
import android.view.View
import com.evdarix.mlks.R
import com.evdarix.mlks.module.base.KSBaseWebViewDialogFragment

/**
 * The publisher's news page (the configuration's newsUrl) inside the app.
 */
class KSNewsFragment : KSBaseWebViewDialogFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRootActivity?.appConfiguration?.newsUrl()?.let { setURL(it) }
    }

    override fun getTitle(context: Context): String = context.getString(R.string.ks_news_title)
}
