package com.evdarix.app;

import androidx.annotation.NonNull;

import com.evdarix.dependencyinjection.DIModule;
import com.evdarix.mlks.R;
import com.evdarix.mlks.batch.listeners.KSBatchTrackingService;
import com.evdarix.mlks.config.KSConfiguration;
import com.evdarix.mlks.core.KSApplication;
import com.tornerix.androidsdk.aggregator.KruxEventAggregator;

/**
 * The application named in the manifest: the kiosk's start with this app's configuration.
 */
public class AppApplication extends KSApplication {

    /**
     * The kiosk's start, then the audience tracking AppActivity reports to (its config is read
     * from the system property krux.config.url; without it the events wait in its queue).
     */
    @Override
    public void onCreate() {
        super.onCreate();
        KruxEventAggregator.initialize(this, mConfiguration.kruxSiteId(), null, mConfiguration.kruxIsDebug());
    }

    @NonNull
    @Override
    public KSConfiguration createAppConfiguration() {
        return new AppConfiguration();
    }

    /**
     * This app's tracking service: Batch, told of the consents, the member and the download and
     * read events.
     */
    @Override
    public void addDependencies(DIModule module) {
        module.getTrackingManager().addService(
                new KSBatchTrackingService(getAppConfiguration(), R.mipmap.ic_launcher, R.color.theme_main_tint_color));
    }
}
