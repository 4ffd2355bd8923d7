/*
 * createAppConfiguration returns a new AppConfiguration on each call, as AppApplication's does, so
 * the root activity and the application read the same settings class.
 */
package com.evdarix.app.generated;

import androidx.annotation.NonNull;

import com.evdarix.app.AppConfiguration;
import com.evdarix.mlks.config.KSConfiguration;
import com.evdarix.mlks.core.KSRootActivity;

/**
 * The root activity with this app's configuration.
 */
public abstract class BaseActivity extends KSRootActivity {

    @NonNull
    @Override
    public KSConfiguration createAppConfiguration() {
        return new AppConfiguration();
    }
}
