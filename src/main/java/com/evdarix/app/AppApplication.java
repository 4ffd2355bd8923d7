package com.evdarix.app;

import androidx.annotation.NonNull;

import com.evdarix.mlks.config.KSConfiguration;
import com.evdarix.mlks.core.KSApplication;

/**
 * The application named in the manifest: the kiosk's start with this app's configuration.
 */
public class AppApplication extends KSApplication {

    @NonNull
    @Override
    public KSConfiguration createAppConfiguration() {
        return new AppConfiguration();
    }
}
