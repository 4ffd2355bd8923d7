package com.evdarix.mlks

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.evdarix.mlks.module.base.KSWebViewClient

/**
 * A link of an article opened in a page of its own: extras "URL" (the page) and "TITLE".
 */
class WebActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("TITLE")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val webView = WebView(this)
        webView.webViewClient = KSWebViewClient(null)
        setContentView(webView)
        intent.getStringExtra("URL")?.let { webView.loadUrl(it) }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
