/*
 * Builds the kiosk core's context from the Android context, installs the activity getter on it and
 * starts the file logger, all in the constructor. After that the getters only hand out that
 * context and its settings.
 */
package com.evdarix.lib.mlkc;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evdarix.lib.mlkc.context.KCContext;
import com.evdarix.lib.mlkc.context.KCContextSettings;
import com.evdarix.lib.mlkc.utilities.logger.FileLogger;

/**
 * Entry point of the kiosk core: holds the one {@link KCContext} of the application.
 */
public class KC<C extends KCContext> {

    @NonNull
    private final C context;

    @SuppressWarnings("unchecked")
    public KC(@NonNull Context androidContext, @NonNull KCContext.CurrentActivityGetter currentActivityGetter) {
        // Uses the application context when there is one, otherwise the context that was passed
        // in.
        context = (C) new KCContext(androidContext.getApplicationContext() != null ? androidContext.getApplicationContext() : androidContext);
        context.setCurrentActivityGetter(currentActivityGetter);
        FileLogger.INSTANCE.init(context.getAndroidContext());
    }

    @NonNull
    public C context() {
        return context;
    }

    @NonNull
    public KCContextSettings settings() {
        return context.getSettings();
    }
}
