package com.evdarix.mlks.module.base;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.evdarix.mlks.core.KSRootActivity;

/**
 * The kiosk's web pages: web links stay in the view, other links (mail, phone, store, apps) open
 * in the app that handles them.
 */
public class KSWebViewClient extends WebViewClient {

    @Nullable
    public final KSRootActivity activity;

    public KSWebViewClient(@Nullable KSRootActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        String scheme = url.getScheme();
        if (activity == null || "http".equals(scheme) || "https".equals(scheme)) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, url));
        } catch (Exception e) {
            // no app handles the link: it is dropped
        }
        return true;
    }
}
