/*
 * Base application class that, when the process starts, builds the shared KC instance, the
 * dependency module and a subscription container. It then runs one-time setup in order: login
 * password migration, a default notification channel, a launcher shortcut, tracking
 * initialization, auto-logout watching and consent forwarding. The configuration comes from the
 * abstract createAppConfiguration and feeds both the dependency module and the refresh
 * configuration. Consent states are either forced on or read from preferences, and in both cases
 * they are pushed to the tracking manager held by the dependency module. Every subscription made
 * in this class is kept in mDisposables.
 */
package com.evdarix.mlks.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.evdarix.dependencyinjection.DIModule;
import com.evdarix.dependencyinjection.DIProvider;
import com.evdarix.lib.mlkc.KC;
import com.evdarix.lib.mlkc.config.RefreshConfiguration;
import com.evdarix.lib.mlkc.dependencies.managers.PreferencesManager;
import com.evdarix.lib.mlkc.model.consents.ConsentsType;
import com.evdarix.lib.mlkc.utilities.logger.Log;
import com.evdarix.mlks.R;
import com.evdarix.mlks.config.KSConfiguration;
import com.evdarix.mlks.module.login.usecase.MigrateLoginPasswordV4toV5UseCase;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

/**
 * Subclasses supply the configuration and may register extra dependencies through addDependencies.
 */
public abstract class KSApplication extends Application implements DIProvider
{
    public final static String TAG = KSApplication.class.getSimpleName();

    /**
     * Either created lazily by getKC or replaced in onCreate, and the two paths pass different
     * activity suppliers to the KC constructor.
     */
    @Nullable
    public KC mKC;
    public DIModule mDependencies;
    public CompositeDisposable mDisposables;
    /**
     * Set by a field initializer, so createAppConfiguration runs during construction, before any
     * subclass field initializers or constructor bodies; an override must not depend on subclass
     * instance fields. The context is attached later, in onCreate.
     */
    public final KSConfiguration mConfiguration = createAppConfiguration();

    @NonNull
    public KC getKC()
    {
        // Lazy path taken only when no KC exists yet; once onCreate has run, the instance created
        // there is returned instead.
        if (mKC == null) mKC = new KC(getApplicationContext(), KSApplication::getForegroundActivity);
        return mKC;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public final void createDefaultNotificationChannel()
    {
        try {
            // Both the configuration flag and the API level 26 check must pass; on older versions
            // the channel classes are never touched.
            if (mConfiguration.pushEnableNotifications() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                String NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id);
                // Looking the channel up by ID first means repeated calls keep the existing
                // channel instead of creating it again.
                NotificationChannel channel = notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
                if (channel == null) {
                    // no channel registered, we create one
                    channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(channel);
                }
            }
        } catch (Exception ex) {
            // Any failure is only logged, so onCreate carries on with the remaining setup.
            Log.e("app", "Can't create default notification channel", ex);
        }
    }

    public final String getCarouselUrl(KSConfiguration configuration)
    {
        // display mode 1 shows the catalog
        if (configuration.kioskDisplayMode() == 1) {
            return configuration.marketingCarouselViewSourceUrlForCatalog();
        } else {
            // Any other mode value, for example 0 or 2, falls back to the category carousel URL
            // with a null category.
            return configuration.marketingCarouselViewSourceUrlForCategory(null);
        }
    }

    @NonNull
    public abstract KSConfiguration createAppConfiguration();

    @NonNull
    public KSConfiguration getAppConfiguration() {
        return mConfiguration;
    }

    @NonNull
    @Override
    public DIModule initDependenciesModule() {
        // Relies on getKC and on the configuration already having its context, which onCreate
        // arranges before calling this.
        return new DIModule(this,
                                    getKC().context(),
                                    mConfiguration,
                                    mConfiguration.getApiConfiguration(),
                                    mConfiguration.getAuthConfiguration(),
                                    createRefreshConfiguration());
    }

    public final RefreshConfiguration createRefreshConfiguration()
    {
        KSConfiguration appConfiguration = getAppConfiguration();
        // The carousel URL follows getCarouselUrl, so changing kioskDisplayMode between 1 and any
        // other value switches the source used by the refresh settings.
        return new RefreshConfiguration(getCarouselUrl(appConfiguration),
                appConfiguration.tagCmsUrl(),
                appConfiguration.kioskEnableLazyLoading(),
                appConfiguration.settingsShowAutoDownloadLastIssueTitlePicker(),
                appConfiguration.rssToExecuteOnRSSDisplay(getKC().context()));
    }

    @Override
    public DIModule getDependencies() {
        return mDependencies;
    }

    public final void migrateLoginPassword()
    {
        MigrateLoginPasswordV4toV5UseCase migrator = new MigrateLoginPasswordV4toV5UseCase(this, getAppConfiguration().getAuthConfiguration());
        migrator.migrateIfNeeded();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Replaces any KC that getKC created earlier, this time with the startup-activity
        // supplier; it must come first because initDependenciesModule reads getKC().context().
        mKC = new KC(getApplicationContext(), KSApplication::getStartupActivity);
        // The configuration needs a context before the dependency module and the refresh
        // configuration read values such as rssToExecuteOnRSSDisplay.
        mConfiguration.setContext(this);
        mDependencies = initDependenciesModule();
        // Must exist before manageAutoLogout and manageConsents, which add their subscriptions to
        // it.
        mDisposables = new CompositeDisposable();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Force low memory usage for glide
        Glide.get(getApplicationContext()).setMemoryCategory(MemoryCategory.LOW);

        migrateLoginPassword();

        // Create default notification channel
        createDefaultNotificationChannel();

        // my editions shortcut
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
        {
            ShortcutManager shortcutManager = this.getSystemService(ShortcutManager.class);
            if (shortcutManager != null)
            {
                final String SHORTCUT_ID = "MY_EDITIONS_SHORTCUT";
                ShortcutInfo.Builder builder = new ShortcutInfo.Builder(this, SHORTCUT_ID);

                // The shortcut fires a VIEW intent whose URI uses the evdarix scheme with the
                // package name as host; the extra names the screen to open.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("evdarix" + "://" + this.getPackageName()));
                intent.putExtra("EXTRA_SHORTCUT_SCREEN", "EXTRA_SHORTCUT_MY_EDITIONS");

                builder.setIcon(Icon.createWithResource(this, R.mipmap.ic_launcher))
                        .setShortLabel(getString(R.string.home_menu_library))
                        .setIntent(intent);
                List<ShortcutInfo> shortcuts = Collections.singletonList(builder.build());
                // setDynamicShortcuts replaces the whole dynamic set, so with a fixed ID each
                // launch leaves exactly this one shortcut rather than adding duplicates.
                shortcutManager.setDynamicShortcuts(shortcuts);
            }
        }

        // Subclass hook that runs after the core module exists but before the tracking manager is
        // initialized.
        addDependencies(mDependencies);

        // Initialized before manageConsents, whose callbacks forward consent states to this same
        // tracking manager.
        mDependencies.getTrackingManager().init(this);

        manageAutoLogout();

        manageConsents();
    }

    public static void onAutoLogoutCompleted() throws Exception {
        Log.d(TAG, "manageAutoLogout: autoLogout: completed (should never happen if the app is alive)");
    }

    public static void onAutoLogoutError(Throwable error) throws Exception {
        Log.e(TAG, "manageAutoLogout: autoLogout: error: " + error.getMessage());
    }

    public void manageAutoLogout()
    {
        // Subscribed on the io scheduler; only completion and error are handled, each by a log
        // line.
        Disposable subscriber = mDependencies.getLoginRepository().observeOnAutoLogout()
                .subscribeOn(Schedulers.io())
                .subscribe(KSApplication::onAutoLogoutCompleted, KSApplication::onAutoLogoutError);

        mDisposables.add(subscriber);
    }

    /**
     * Each of these three callbacks forwards one consent type's state to the tracking manager.
     * They are called directly when consents are disabled and from preference streams otherwise.
     */
    public void onAdvertisingConsentsChanged(boolean state) {
        Log.d(TAG, "onAdvertisingConsentsChanged: state: " + state);
        mDependencies.getTrackingManager().onConsentsChanged(ConsentsType.ADVERTISING, state);
    }

    public void onAnalyticsConsentsChanged(boolean state) {
        Log.d(TAG, "onAnalyticsConsentsChanged: state: " + state);
        mDependencies.getTrackingManager().onConsentsChanged(ConsentsType.ANALYTICS, state);
    }

    public void onCrashReportConsentsChanged(boolean state) {
        Log.d(TAG, "onCrashReportConsentsChanged: state: " + state);
        mDependencies.getTrackingManager().onConsentsChanged(ConsentsType.CRASH_REPORT, state);
    }

    public static void onAdvertisingConsentError(Throwable error) throws Exception {
        Log.e(TAG, "manageConsents: advertising: error: " + error.getMessage());
    }

    public static void onAnalyticsConsentError(Throwable error) throws Exception {
        Log.e(TAG, "manageConsents: analytics: error: " + error.getMessage());
    }

    public static void onCrashReportConsentError(Throwable error) throws Exception {
        Log.e(TAG, "manageConsents: crashReport: error: " + error.getMessage());
    }

    public final void manageConsents()
    {
        Log.d(TAG, "manageConsents");
        KSConfiguration configuration = getAppConfiguration();
        PreferencesManager preferencesManager = getDependencies().getPreferencesManager();
        // When consent handling is disabled in the configuration, all three types are switched on
        // once and no preferences are watched.
        if (!configuration.isConsentEnabled()) {
            Log.d(TAG, "manageConsents: consents are disabled -> every cookies are enabled");
            onAdvertisingConsentsChanged(true);
            onAnalyticsConsentsChanged(true);
            onCrashReportConsentsChanged(true);
        } else {
            Log.d(TAG, "manageConsents: consents are enabled -> user chooses his cookies");
            {
                // Each value emitted for the key calls the matching callback, so the tracking
                // manager follows later preference changes.
                Disposable subscriber = preferencesManager.observe(PreferencesManager.KEY.ADS_ENABLED, false)
                        .subscribe(this::onAdvertisingConsentsChanged, KSApplication::onAdvertisingConsentError);
                mDisposables.add(subscriber);
            }
            {
                Disposable subscriber = preferencesManager.observe(PreferencesManager.KEY.ANALYTICS_ENABLED, false)
                        .subscribe(this::onAnalyticsConsentsChanged, KSApplication::onAnalyticsConsentError);
                mDisposables.add(subscriber);
            }
            {
                Disposable subscriber = preferencesManager.observe(PreferencesManager.KEY.CRASH_REPORT_ENABLED, false)
                        .subscribe(this::onCrashReportConsentsChanged, KSApplication::onCrashReportConsentError);
                mDisposables.add(subscriber);
            }
        }
    }

    /**
     * Passed to KC in onCreate as its activity supplier.
     */
    @Nullable
    public static Activity getStartupActivity()
    {
        // TODO: gather from manage activities
        return null;
    }

    /**
     * Passed to KC by the lazy path in getKC.
     */
    @Nullable
    public static Activity getForegroundActivity()
    {
        // TODO: gather from manage activities
        return null;
    }

    /**
     * Empty by default; subclasses override it to register extra dependencies before tracking and
     * consent setup run.
     */
    public void addDependencies(DIModule module) {}
}
