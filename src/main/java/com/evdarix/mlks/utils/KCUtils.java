/*
 * Builds a KCConfig from the app configuration and the stored WIFI_ONLY setting, and copies a
 * KCConfig into the settings of a KCContext. The two methods meet only at KCConfig:
 * fromKSConfigAndSp fills one, and loadConfig reads one and writes it straight into the context's
 * settings object.
 */
package com.evdarix.mlks.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.evdarix.lib.mlkc.KCConfig;
import com.evdarix.lib.mlkc.context.KCContext;
import com.evdarix.lib.mlkc.context.KCContextSettings;
import com.evdarix.mlks.config.KSConfiguration;
import com.evdarix.mlks.core.utilities.model.KSSetting;

/**
 * Helpers to build a {@link KCConfig} from the application configuration and to apply it to the
 * settings of a {@link KCContext}.
 */
public final class KCUtils {

    public static void loadConfig(@NonNull KCContext kcContext, @NonNull KCConfig kcConfig) {
        //Context settings
        KCContextSettings settings = kcContext.getSettings();

        // Flags and lists are copied unconditionally, so each call replaces the previous values
        // for them.
        settings.setLazyLoading(kcConfig.getLazyLoading());
        // The API base URL, point of sale mid and user database mid are applied only when
        // non-null, so a config without them keeps whatever the settings already hold.
        if (kcConfig.getApiBaseUrl() != null) {
            settings.setApiBaseUrl(kcConfig.getApiBaseUrl());
        }
        if (kcConfig.getPointOfSaleMid() != null) {
            settings.setPointOfSaleMid(kcConfig.getPointOfSaleMid());
        }
        // The business mid and basic auth are assigned directly on the auth object with no null
        // check, unlike the optional fields above.
        settings.getAuth().businessMid = kcConfig.getBusinessMid();
        settings.getAuth().basicAuth = kcConfig.getBasicAuth();
        if (kcConfig.getMemberUserDatabaseMid() != null) {
            settings.setUserDatabaseMid(kcConfig.getMemberUserDatabaseMid());
        }
        settings.setRawRightsEnabled(kcConfig.getRawRightsEnabled());
        settings.setIssuesByVersionFromRemoteCatalog(kcConfig.getIssuesByVersion());
        settings.setCarouselSourceUrls(kcConfig.getCarouselSourceUrls());
        settings.setMemberSyncEnabled(kcConfig.getMemberSyncEnabled());
        settings.setIsWifiOnly(kcConfig.getWifiOnlyEnabled());
        settings.setConsumeInAppPurchase(kcConfig.getConsumeInAppPurchase());
        settings.setTagUrl(kcConfig.getTagUrl());
        settings.setPagingEnabled(kcConfig.getPagingEnabled());
        settings.setMaxIssueAgeFromRemoteCatalog(kcConfig.getMaxIssueAgeFromRemoteCatalog());

        // The device id update runs only when account selection is allowed, which
        // fromKSConfigAndSp sets only if selection is enabled and not disabled at launch.
        if (kcConfig.getAllowGoogleAccountSelection()) {
            kcContext.updateDeviceIdFromGoogleAccountIfNeeded();
        }
    }

    public static KCConfig fromKSConfigAndSp(@NonNull KCContext kcContext,
                                             @NonNull Context context,
                                             @NonNull KSConfiguration ksConfig) {
        PreferenceManager.getDefaultSharedPreferences(context);

        // Every value comes from ksConfig except wifi-only, which is read from the KSSetting
        // WIFI_ONLY entry and is false when unset.
        return new KCConfig()
                .withLazyLoading(ksConfig.kioskEnableLazyLoading())
                .withApiBaseUrl(ksConfig.getApiConfiguration().v4BaseUrl())
                .withPointOfSaleMid(ksConfig.kioskPointOfSaleMID())
                .withBusinessMid(ksConfig.kioskBusinessMID())
                .withBasicAuth(ksConfig.kioskBasicAuth())
                .withMemberUserDatabaseMid(ksConfig.memberUserDatabaseMID())
                .withRawRightsEnabled(ksConfig.kioskEnableRawRights())
                .withIssuesByVersion(ksConfig.kioskIssuesByVersion())
                .withMemberSyncEnabled(ksConfig.memberEnableSync())

                .withTagUrl(ksConfig.tagCmsUrl())
                .withConsumeInAppPurchase(ksConfig.hasSingleProductIdForIssues())
                .withAllowGoogleAccountSelection(ksConfig.kioskEnableAccountSelection() && !ksConfig.disableAccountSelectionAtLaunch())
                .withWifiOnlyEnabled(KSSetting.getBoolean(kcContext, "WIFI_ONLY", false))
                .withPagingEnabled(ksConfig.kioskEnablePaging())
                .withMaxIssueAgeFromRemoteCatalog(ksConfig.kioskMaxIssueAge());
    }
}
