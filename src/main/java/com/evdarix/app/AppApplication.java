package com.evdarix.app;

import androidx.annotation.NonNull;

import com.evdarix.dependencyinjection.DIModule;
import com.evdarix.lib.mlkc.dependencies.stores.KCArticlesStore;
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

    /** The articles manager: an article missing from the store is loaded from the platform. */
    @Override
    public void addDependencies(DIModule module) {
        String serverUrl = ((AppConfiguration) getAppConfiguration()).serverUrl;
        if (serverUrl != null) {
            module.setArticlesManager(new AppArticlesManager(new KCArticlesStore(), serverUrl));
        }
    }
}
