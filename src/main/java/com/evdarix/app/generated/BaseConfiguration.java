package com.evdarix.app.generated;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.evdarix.mlks.R;
import com.evdarix.mlks.config.KSConfiguration;
import com.evdarix.networking.ApiConfiguration;
import com.evdarix.networking.IApiConfiguration;

/**
 * This app's settings over the kiosk's defaults. The platform's address is the system property
 * kiosk.server.url ("http://host:port", no trailing slash), read when the configuration is built;
 * without it the API configuration keeps its defaults. The kiosk's identifiers come from the
 * resources (kiosk_config.xml).
 */
public class BaseConfiguration extends KSConfiguration {

    @Nullable
    public final String serverUrl = System.getProperty("kiosk.server.url");

    @Override
    public IApiConfiguration initApiConfiguration() {
        if (serverUrl == null) {
            return super.initApiConfiguration();
        }
        return new ApiConfiguration() {
            @NonNull
            @Override
            public String v4BaseUrl() {
                return serverUrl + "/4.0/";
            }

            @NonNull
            @Override
            public String v5BaseUrl() {
                return serverUrl + "/v5/";
            }

            @NonNull
            @Override
            public String v5AuthBaseUrl() {
                return serverUrl + "/auth/";
            }

            @Nullable
            @Override
            public String getKioskBasicAuth() {
                return kioskBasicAuth();
            }

            @Nullable
            @Override
            public String getKioskPointOfSaleMid() {
                return kioskPointOfSaleMID();
            }

            @Nullable
            @Override
            public String getKioskBusinessMid() {
                return kioskBusinessMID();
            }
        };
    }

    @Nullable
    @Override
    public String kioskBasicAuth() {
        return setting(R.string.kiosk_config_basic_auth);
    }

    @Nullable
    @Override
    public String kioskPointOfSaleMID() {
        return setting(R.string.kiosk_config_point_of_sale_mid);
    }

    @Nullable
    @Override
    public String kioskBusinessMID() {
        return setting(R.string.kiosk_config_business_mid);
    }

    /**
     * This app takes push notifications: their channel is made at start and the device registers
     * its token (AppRegistrationIntentService).
     */
    @Override
    public boolean pushEnableNotifications() {
        return true;
    }

    /** The kiosk's display mode (kiosk_config.xml): 0 one category's titles, 1 the catalogue, 2 by the category count. */
    @Override
    public int kioskDisplayMode() {
        return mContext == null ? super.kioskDisplayMode() : mContext.getResources().getInteger(R.integer.kiosk_config_display_mode);
    }

    /** The library's title filter (kiosk_config.xml). */
    @Override
    public boolean libraryAllowTitleFilter() {
        return mContext != null && mContext.getResources().getBoolean(R.bool.kiosk_config_library_title_filter);
    }

    /** The search of titles (kiosk_config.xml). */
    @Override
    public boolean searchTitleEnabled() {
        return mContext != null && mContext.getResources().getBoolean(R.bool.kiosk_config_search_titles);
    }

    /** The full-text search of articles (kiosk_config.xml). */
    @Override
    public boolean searchArticleEnabled() {
        return mContext != null && mContext.getResources().getBoolean(R.bool.kiosk_config_search_articles);
    }

    /** The catalogue's carousel: its path (kiosk_config.xml) on the platform. */
    @Nullable
    @Override
    public String marketingCarouselViewSourceUrlForCatalog() {
        String path = setting(R.string.kiosk_config_catalog_carousel_path);
        return serverUrl == null || path == null ? null : serverUrl + path;
    }

    @Nullable
    @Override
    public Drawable appLogoImage(@NonNull Context context) {
        return ContextCompat.getDrawable(context, R.drawable.app_logo);
    }

    /** An empty resource value stands for no value. */
    @Nullable
    public String setting(int resId) {
        if (mContext == null) {
            return null;
        }
        String value = mContext.getString(resId);
        return value.isEmpty() ? null : value;
    }
}
