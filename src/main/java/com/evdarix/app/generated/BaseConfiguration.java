package com.evdarix.app.generated;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.LinkedHashMap;
import java.util.Map;

import com.evdarix.lib.mlkc.model.authentication.IAuthConfiguration;
import com.evdarix.lib.mlkc.model.authentication.LoginMethod;
import com.evdarix.lib.mlkc.model.authentication.MLAuthConfiguration;
import com.evdarix.lib.mlkc.model.legal.ILegalConfiguration;
import com.evdarix.lib.mlkc.model.legal.KSLegalConfiguration;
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
 * without it the API configuration keeps its defaults. The kiosk's identifiers, the member
 * settings and the login method come from the resources (kiosk_config.xml); the system property
 * kiosk.login.method (a LoginMethod type) picks another login method.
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

            @Nullable
            @Override
            public String getMemberDatabaseMid() {
                return memberUserDatabaseMID();
            }

            @Nullable
            @Override
            public String getDeviceDatabaseMid() {
                return setting(R.string.kiosk_config_device_database_mid);
            }

            @Nullable
            @Override
            public String getClientId() {
                return setting(R.string.kiosk_config_client_id);
            }

            @Nullable
            @Override
            public String getClientSecret() {
                return setting(R.string.kiosk_config_client_secret);
            }
        };
    }

    @Override
    public IAuthConfiguration initAuthConfiguration() {
        String loginMethod = System.getProperty("kiosk.login.method", setting(R.string.kiosk_config_login_method));
        return new MLAuthConfiguration() {
            @NonNull
            @Override
            public LoginMethod getLoginMethod() {
                return LoginMethod.Companion.from(loginMethod);
            }

            @Nullable
            @Override
            public String getForgotPasswordUrl() {
                return memberForgotPasswordURL();
            }
        };
    }

    @Override
    public ILegalConfiguration initLegalConfiguration() {
        return new KSLegalConfiguration() {
            @Nullable
            @Override
            public String privacyPolicyUrl() {
                return setting(R.string.kiosk_config_privacy_policy_url);
            }

            @Nullable
            @Override
            public String termsOfSaleUrl() {
                return setting(R.string.kiosk_config_terms_of_sale_url);
            }
        };
    }

    @Nullable
    @Override
    public String memberUserDatabaseMID() {
        return setting(R.string.kiosk_config_member_database_mid);
    }

    @Nullable
    @Override
    public String memberForgotPasswordURL() {
        return setting(R.string.kiosk_config_forgot_password_url);
    }

    @Nullable
    @Override
    public String memberExternalAccountURL() {
        return setting(R.string.kiosk_config_external_account_url);
    }

    @Nullable
    @Override
    public String memberExternalAccountTitle(@NonNull Context context) {
        return setting(R.string.kiosk_config_external_account_title);
    }

    @Nullable
    @Override
    public String memberExternalAccountMessage(@NonNull Context context) {
        return setting(R.string.kiosk_config_external_account_message);
    }

    @Nullable
    @Override
    public String memberExternalAccountButtonText(@NonNull Context context) {
        return setting(R.string.kiosk_config_external_account_button);
    }

    @Nullable
    @Override
    public String memberExternalAccountManagementUrl() {
        return setting(R.string.kiosk_config_account_management_url);
    }

    @Nullable
    @Override
    public String memberExternalAccountManagementTitle() {
        return setting(R.string.kiosk_config_account_management_title);
    }

    @Nullable
    @Override
    public String memberExternalAccountManagementButtonText() {
        return setting(R.string.kiosk_config_account_management_button);
    }

    @Nullable
    @Override
    public String memberLoginFaqUrl() {
        return setting(R.string.kiosk_config_login_faq_url);
    }

    @Override
    public boolean memberLoginContactButton() {
        return aboutContactSupportReceiver() != null;
    }

    @Nullable
    @Override
    public String aboutContactSupportReceiver() {
        return setting(R.string.kiosk_config_support_receiver);
    }

    /** The member infos shown in the account screen: label to key path in the member's info. */
    @Nullable
    @Override
    public Map<String, String> memberDisplayedInfos() {
        if (mContext == null) {
            return null;
        }
        Map<String, String> infos = new LinkedHashMap<>();
        String[] entries = mContext.getResources().getStringArray(R.array.kiosk_config_member_displayed_infos);
        for (int i = 0; i + 1 < entries.length; i += 2) {
            infos.put(entries[i], entries[i + 1]);
        }
        return infos;
    }

    @Override
    public boolean offersEnabled() {
        return true;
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

    /** The kiosk's display mode (kiosk_config.xml): 0 one category's titles, 1 the catalogue, 2 by the category count. */
    @Override
    public int kioskDisplayMode() {
        return mContext == null ? super.kioskDisplayMode() : mContext.getResources().getInteger(R.integer.kiosk_config_display_mode);
    }

    /** The library's title filter (kiosk_config.xml). */
    @Override
    public boolean libraryAllowTitleFilter() {
        return flag(R.bool.kiosk_config_library_title_filter);
    }

    /** The search of titles (kiosk_config.xml). */
    @Override
    public boolean searchTitleEnabled() {
        return flag(R.bool.kiosk_config_search_titles);
    }

    /** The full-text search of articles (kiosk_config.xml). */
    @Override
    public boolean searchArticleEnabled() {
        return flag(R.bool.kiosk_config_search_articles);
    }

    /** The audience site (kiosk_config.xml), 0 for none. */
    @Override
    public int xitiSiteID(@NonNull Context context) {
        return context.getResources().getInteger(R.integer.kiosk_config_xiti_site_id);
    }

    /** The audience site counts in exempt mode, without consent (kiosk_config.xml). */
    @Override
    public boolean isExemptModeEnabled() {
        return flag(R.bool.kiosk_config_exempt_mode);
    }

    /** The catalogue's carousel: its path (kiosk_config.xml) on the platform. */
    @Nullable
    @Override
    public String marketingCarouselViewSourceUrlForCatalog() {
        String path = setting(R.string.kiosk_config_catalog_carousel_path);
        return serverUrl == null || path == null ? null : serverUrl + path;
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

    /** A boolean resource, false without a context. */
    public boolean flag(int resId) {
        return mContext != null && mContext.getResources().getBoolean(resId);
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
