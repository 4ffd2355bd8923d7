/*
 * An RxJava observer that reacts only to the core login request. For each such event it builds a
 * web login dialog from the configuration, watches the pages it starts loading for the callback
 * URL prefix, and pushes the dialog onto the activity.
 */
package com.evdarix.mlks.core.events.observers;

import androidx.annotation.NonNull;

import com.evdarix.mlks.config.KSConfiguration;
import com.evdarix.mlks.core.KSRootActivity;
import com.evdarix.mlks.core.events.KSEvent;
import com.evdarix.mlks.module.base.KSWebViewDialogFragment;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Web authentication (subscribed when memberWebAuthUrl is set): when the login is asked for, the
 * web login page opens in the app; a page under memberWebAuthCallbackBaseUrl goes to the
 * configuration's memberWebAuthCallback.
 */
public class KSWebAuthObserver implements Observer<KSEvent> {

    /**
     * Provides both the configuration and the place where the login fragment is pushed.
     */
    @NonNull
    private final KSRootActivity activity;

    public KSWebAuthObserver(@NonNull KSRootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
    }

    @Override
    public void onNext(@NonNull KSEvent ksEvent) {
        // Every other event type is ignored.
        if (ksEvent.getEvent() != KSEvent.Event.CORE_PRESENT_LOGIN) {
            return;
        }
        // The configuration is read again for each login event.
        KSConfiguration configuration = activity.getAppConfiguration();
        // A new fragment is created for each login request.
        KSWebViewDialogFragment loginFragment = KSWebViewDialogFragment.newInstance(configuration.memberWebAuthUrl(), configuration.memberLoginTitle(activity));
        // The listener returns true only for a URL under the callback base, after passing it to
        // memberWebAuthCallback together with the login fragment. Every other URL returns false.
        loginFragment.addOnPageStartedListener((view, url, favicon) -> {
            // The match is a plain prefix test, so a callback URL followed by a path or query
            // string still matches.
            if (url != null && url.startsWith(configuration.memberWebAuthCallbackBaseUrl())) {
                configuration.memberWebAuthCallback(activity, loginFragment, url);
                return true;
            }
            return false;
        });
        activity.pushFragment(loginFragment);
    }

    /**
     * Stream errors are dropped without logging.
     */
    @Override
    public void onError(@NonNull Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
