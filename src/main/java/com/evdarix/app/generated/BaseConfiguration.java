package com.evdarix.app.generated;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.evdarix.app.AppFeedsRefresh;
import com.evdarix.lib.mlkc.context.KCContext;
import com.evdarix.lib.mlkc.model.FeedSource;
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

    /** The news feeds of the resources (kiosk_config_feed_titles / _ids), at <server>/feeds/<id>. */
    @Override
    public FeedSource[] feedSourceList() {
        if (serverUrl == null || mContext == null) {
            return new FeedSource[0];
        }
        String[] titles = mContext.getResources().getStringArray(R.array.kiosk_config_feed_titles);
        String[] ids = mContext.getResources().getStringArray(R.array.kiosk_config_feed_ids);
        FeedSource[] sources = new FeedSource[titles.length];
        for (int i = 0; i < titles.length; i++) {
            sources[i] = new FeedSource(titles[i], serverUrl + "/feeds/" + ids[i]);
        }
        return sources;
    }

    @Override
    public boolean rssEnabled() {
        return true;
    }

    /** A tapped article opens in the article pager. */
    @Override
    public boolean rssOpenWebView() {
        return false;
    }

    @Nullable
    @Override
    public Runnable rssToExecuteOnRSSDisplay(@NonNull KCContext context) {
        return serverUrl == null ? null : new AppFeedsRefresh(context, feedSourceList());
    }

    /** The version and build of the manifest. */
    @Nullable
    @Override
    public String appVersion() {
        PackageInfo info = packageInfo();
        return info == null ? null : info.versionName;
    }

    @Override
    public int appBuildNumber() {
        PackageInfo info = packageInfo();
        return info == null ? -1 : info.versionCode;
    }

    @Nullable
    private PackageInfo packageInfo() {
        try {
            return mContext == null ? null : mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Nullable
    @Override
    public String aboutContactSupportReceiver() {
        return setting(R.string.kiosk_config_support_mail);
    }

    /** Where a non-free article's paywall sends a reader to subscribe. */
    @NonNull
    @Override
    public String rssGetSubscribeUrl() {
        String url = setting(R.string.kiosk_config_subscribe_url);
        return url == null ? "" : url;
    }

    /** The publisher's news page (the NEWS menu). */
    @Nullable
    @Override
    public String newsUrl() {
        return setting(R.string.kiosk_config_news_url);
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
