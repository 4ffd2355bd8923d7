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
     * The publisher the audience tracking (Krux) reports to.
     */
    @Override
    public String kruxSiteId() {
        return setting(R.string.kiosk_config_krux_publisher);
    }

    /**
     * This app takes push notifications: their channel is made at start and the device registers
     * its token (AppRegistrationIntentService).
     */
    @Override
    public boolean pushEnableNotifications() {
        return true;
    }

    /**
     * This app shows its tutorial pages at the first start and from the menu.
     */
    @Override
    public boolean tutorialEnabled() {
        return true;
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

    /**
     * The OJD audience counter's address on the platform ({ojd}: the tag, {date}: the date),
     * none without a platform address.
     */
    @Nullable
    @Override
    public String ojdURL() {
        return serverUrl == null ? null : serverUrl + "/ojd/?tag={ojd}&date={date}";
    }
}
