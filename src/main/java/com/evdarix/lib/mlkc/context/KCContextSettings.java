/*
 * Holds the library's runtime configuration for one app context: identifiers, auth, catalog
 * options, refresh flags and the API base URL. Most setters update the public field and also
 * persist the value as a string through KCSetting. The Google-account device-id flag is the
 * exception: it goes to the default SharedPreferences and is read back once in the constructor.
 * Several getters fill in a default on first read (30 issues per version, depth 1, "google-play",
 * two release formats) and persist it through the matching setter. The device id is created
 * lazily, and changing it invalidates rights on the passed KCContext.
 */
package com.evdarix.lib.mlkc.context;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.evdarix.lib.mlkc.model.KCSetting;
import com.evdarix.lib.mlkc.operations.apirequest.KCAPIRequestAuthInfo;
import com.evdarix.lib.mlkc.utilities.general.KCMD5;
import com.evdarix.lib.mlkc.utilities.logger.Log;
import com.evdarix.networking.ApiConfiguration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class KCContextSettings {

    public static final String TAG = KCContextSettings.class.getSimpleName();

    //region Attributes

    @NonNull
    public final Context appContext;

    /**
     * Loaded from the default SharedPreferences in the constructor and written back there by
     * setIsGoogleAccountDeviceId, not through KCSetting.
     */
    public boolean googleAccountDeviceId = false;

    /**
     * Stays null until setAuth or getAuth assigns it; once it is non-null, setAuth no longer
     * replaces it.
     */
    @Nullable
    public KCAPIRequestAuthInfo auth;

    /**
     * In-memory copy of the persisted "device_id" setting, filled lazily by getDeviceId; assigning
     * the public field directly skips persistence.
     */
    @Nullable
    public String deviceId;

    @Nullable
    public String deviceTokenForPushNotificationsAsBase64;

    @Nullable
    public String mainVersionMid;

    @Nullable
    public String memberMid;

    @Nullable
    public String pointOfSaleMid;

    @Nullable
    public String userDatabaseMid;

    public boolean rawRightsEnabled = false;

    @Nullable
    public List<String> releaseFormats;

    /**
     * Kept in memory only; setTagUrl does not persist it.
     */
    @NonNull
    public String tagUrl = "";

    /**
     * The refresh flags default to true and live in memory only; their setters do not persist
     * them, so a new instance starts with true again.
     */
    public boolean shouldAutoRefreshRightsAndConsumablesAfterPurchasingTerm = true;
    public boolean shouldAutoRefreshRightsAfterUsingConsumable = true;
    public boolean shouldAutoRefreshRightsAndConsumablesAfterMemberAuthentication = true;
    public boolean shouldAutoRefreshRightsAndConsumablesAfterRestoringTransaction = true;
    public boolean shouldAutoRefreshRightsAndConsumablesAfterMemberLogout = true;
    public boolean shouldAutoRefreshRightsAndConsumablesAfterUsingCoupon = true;

    /**
     * Zero means unset: getNestedCategoriesDepth replaces any value below 1 with 1 and persists
     * it.
     */
    public int nestedCategoriesDepth;
    /**
     * Zero means unset: the getter replaces any value of 0 or below with 30 and persists it.
     */
    public int issuesByVersionFromRemoteCatalog;
    public boolean lazyLoading;
    public boolean pagingEnabled = false;
    public int maxIssueAgeFromRemoteCatalog = 0;
    public boolean wifiOnly = false;
    @Nullable
    public String paymentServiceProvider;
    public boolean consumeInAppPurchase = true;
    @NonNull
    public Set<String> carouselSourceUrls = new HashSet<>();
    public boolean memberSyncEnabled = true;
    /**
     * Where the API requests go: the V4 base URL of the application's API configuration.
     */
    @NonNull
    public String apiBaseUrl = new ApiConfiguration().v4BaseUrl();

    //endregion

    //region Constructor

    public KCContextSettings(@NonNull Context appContext) {
        this.appContext = appContext;

        // Only this flag is restored at construction; the other fields start at their declared
        // values and are filled by setters or lazy getters.
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appContext);
        googleAccountDeviceId = pref.getBoolean("SP_IS_GOOGLE_ACCOUNT_DEVICE_ID", false);
    }

    //endregion

    //region Getters and setters

    @NonNull
    public KCAPIRequestAuthInfo getAuth() {
        // A placeholder with both values null is created on first read. Because setAuth ignores
        // calls once auth is non-null, setAuth must run before the first getAuth for its info to
        // be kept.
        if(auth == null) {
            auth = new KCAPIRequestAuthInfo(null, null);
        }
        return auth;
    }

    @Nullable
    public String getDeviceId(@NonNull KCContext context) {
        // Lookup order: the in-memory field, then the persisted "device_id" setting read through
        // the KCContext, then a newly generated id.
        if (deviceId == null) {
            deviceId = KCSetting.getSetting(context, "device_id");
            if (deviceId == null) {
                // Generate device id
                deviceId = KCMD5.encode(UUID.randomUUID().toString().replace("-", ""));
                KCSetting.setSetting(appContext, "device_id", deviceId);
            }
        }

        return deviceId;
    }

    public int getIssuesByVersionFromRemoteCatalog() {
        // Any value of 0 or below counts as unset; for example, -5 returns 30, which is also
        // persisted.
        if (issuesByVersionFromRemoteCatalog > 0) {
            return issuesByVersionFromRemoteCatalog;
        }

        setIssuesByVersionFromRemoteCatalog(30);
        return issuesByVersionFromRemoteCatalog;
    }

    public int getNestedCategoriesDepth() {
        if (nestedCategoriesDepth > 0) {
            return nestedCategoriesDepth;
        }

        // Same rule with a default of 1: a depth of 0 becomes 1 and is persisted.
        setNestedCategoriesDepth(1);
        return nestedCategoriesDepth;
    }

    @Nullable
    public String getPaymentServiceProvider() {
        // Only null triggers the default; an empty string is returned as it is.
        if (paymentServiceProvider != null) {
            return paymentServiceProvider;
        }

        setPaymentServiceProvider("google-play");
        return paymentServiceProvider;
    }

    @Nullable
    public List<String> getReleaseFormats() {
        // The defaults are stored through setReleaseFormats, so the persisted setting reads
        // "x-ml-pdf, iosv3".
        if (releaseFormats == null) {
            final List<String> defaults = new ArrayList<>();
            defaults.add("x-ml-pdf");
            defaults.add("iosv3");
            setReleaseFormats(defaults);
        }

        return releaseFormats;
    }

    public void setAuth(@Nullable KCAPIRequestAuthInfo authInfo) {
        // Only the first non-null info is kept and persisted as its basic auth and business mid;
        // later calls and null arguments leave the current auth unchanged.
        if(auth == null && authInfo != null) {
            auth = authInfo;
            KCSetting.setSetting(appContext, "auth.basic_auth", authInfo.basicAuth);
            KCSetting.setSetting(appContext, "auth.business_mid", authInfo.businessMid);
        }
    }

    public void setDeviceId(@NonNull KCContext context, String deviceId) {
        // updated is true only when a previous id existed and differs. For example, null to "a"
        // persists without invalidating; "a" to "b" logs and invalidates rights; "a" to "a" just
        // persists again.
        boolean updated = this.deviceId != null && !this.deviceId.equals(deviceId);
        this.deviceId = deviceId;
        KCSetting.setSetting(appContext, "device_id", this.deviceId);
        if (updated) {
            Log.d(TAG, "Update device id: " + this.deviceId);
            context.invalidateRights();
        }
    }

    public void setDeviceTokenForPushNotificationsAsBase64(@NonNull String deviceTokenForPushNotificationsAsBase64) {
        this.deviceTokenForPushNotificationsAsBase64 = deviceTokenForPushNotificationsAsBase64;
        KCSetting.setSetting(appContext, "push_device_token", String.valueOf(deviceTokenForPushNotificationsAsBase64));
    }

    public void setIsGoogleAccountDeviceId(boolean googleAccountDeviceId) {
        this.googleAccountDeviceId = googleAccountDeviceId;
        // Written with apply(), so the field changes at once while the preference is saved
        // asynchronously.
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appContext);
        pref.edit().putBoolean("SP_IS_GOOGLE_ACCOUNT_DEVICE_ID", googleAccountDeviceId).apply();
    }

    public void setIssuesByVersionFromRemoteCatalog(int issuesByVersion) {
        this.issuesByVersionFromRemoteCatalog = issuesByVersion;
        // Stored as a decimal string, so 30 is saved as "30".
        KCSetting.setSetting(appContext, "issues_by_version_from_remote_catalog", String.valueOf(issuesByVersion));
    }

    public void setLazyLoading(boolean lazyLoading) {
        this.lazyLoading = lazyLoading;
        // Persisted as the literal strings "true" or "false"; setRawRightsEnabled uses the same
        // form.
        KCSetting.setSetting(appContext, "lazy_loading", lazyLoading ? "true" : "false");
    }

    public void setMainVersionMid(@NonNull String mainVersionMid) {
        this.mainVersionMid = mainVersionMid;
        KCSetting.setSetting(appContext, "main_version_mid", this.mainVersionMid);
    }

    public void setMemberMid(@NonNull String memberMid) {
        this.memberMid = memberMid;
        KCSetting.setSetting(appContext, "member_mid", this.memberMid);
    }

    public void setNestedCategoriesDepth(int nestedCategoriesDepth) {
        this.nestedCategoriesDepth = nestedCategoriesDepth;
        KCSetting.setSetting(appContext, "nested_categories_depth", String.valueOf(nestedCategoriesDepth));
    }

    public void setPaymentServiceProvider(String paymentServiceProvider) {
        this.paymentServiceProvider = paymentServiceProvider;
        KCSetting.setSetting(appContext, "payment_service_provider", this.paymentServiceProvider);
    }

    public void setPointOfSaleMid(@NonNull String pointOfSaleMid) {
        this.pointOfSaleMid = pointOfSaleMid;
        KCSetting.setSetting(appContext, "point_of_sale_mid", this.pointOfSaleMid);
    }

    public void setRawRightsEnabled(boolean enabled) {
        this.rawRightsEnabled = enabled;
        KCSetting.setSetting(appContext, "raw_rights", enabled ? "true" : "false");
    }

    public void setReleaseFormats(@NonNull List<String> releaseFormats) {
        this.releaseFormats = releaseFormats;
        // The list is joined with ", " for storage, while the field keeps the caller's own list
        // object.
        KCSetting.setSetting(appContext, "release_formats", TextUtils.join(", ", releaseFormats));
    }

    public void setUserDatabaseMid(@NonNull String userDatabaseMid) {
        this.userDatabaseMid = userDatabaseMid;
        KCSetting.setSetting(appContext, "user_database_mid", this.userDatabaseMid);
    }

    public void setTagUrl(@NonNull String tagUrl) {
        this.tagUrl = tagUrl;
    }

    @NonNull
    public String getApiBaseUrl() {
        return apiBaseUrl;
    }

    public void setApiBaseUrl(@NonNull String apiBaseUrl) {
        this.apiBaseUrl = apiBaseUrl;
        // Only this setter, not the field initializer, updates the static cover base URL on
        // KCIssue, which all issues share. The suffix is appended with no separator, so apiBaseUrl
        // should end with a slash: "X/" gives "X/covers/".
        com.evdarix.lib.mlkc.model.KCIssue.coverBaseUrl = apiBaseUrl + "covers/";
    }

    @NonNull
    public Set<String> getCarouselSourceUrls() {
        // Returns the live set, so changes made by the caller alter these settings directly.
        return carouselSourceUrls;
    }

    public void setCarouselSourceUrls(@NonNull Set<String> carouselSourceUrls) {
        this.carouselSourceUrls = carouselSourceUrls;
    }

    @Nullable
    public String getDeviceTokenForPushNotificationsAsBase64() {
        return deviceTokenForPushNotificationsAsBase64;
    }

    @Nullable
    public String getMainVersionMid() {
        return mainVersionMid;
    }

    public int getMaxIssueAgeFromRemoteCatalog() {
        return maxIssueAgeFromRemoteCatalog;
    }

    @Nullable
    public String getMemberMid() {
        return memberMid;
    }

    @Nullable
    public String getPointOfSaleMid() {
        return pointOfSaleMid;
    }

    @NonNull
    public String getTagUrl() {
        return tagUrl;
    }

    @Nullable
    public String getUserDatabaseMid() {
        return userDatabaseMid;
    }

    public boolean isConsumeInAppPurchase() {
        return consumeInAppPurchase;
    }

    public boolean isGoogleAccountDeviceId() {
        return googleAccountDeviceId;
    }

    public boolean isLazyLoading() {
        return lazyLoading;
    }

    public boolean isMemberSyncEnabled() {
        return memberSyncEnabled;
    }

    public boolean isPagingEnabled() {
        return pagingEnabled;
    }

    public boolean isRawRightsEnabled() {
        return rawRightsEnabled;
    }

    public boolean isShouldAutoRefreshRightsAfterUsingConsumable() {
        return shouldAutoRefreshRightsAfterUsingConsumable;
    }

    public boolean isShouldAutoRefreshRightsAndConsumablesAfterMemberAuthentication() {
        return shouldAutoRefreshRightsAndConsumablesAfterMemberAuthentication;
    }

    public boolean isShouldAutoRefreshRightsAndConsumablesAfterMemberLogout() {
        return shouldAutoRefreshRightsAndConsumablesAfterMemberLogout;
    }

    public boolean isShouldAutoRefreshRightsAndConsumablesAfterPurchasingTerm() {
        return shouldAutoRefreshRightsAndConsumablesAfterPurchasingTerm;
    }

    public boolean isShouldAutoRefreshRightsAndConsumablesAfterRestoringTransaction() {
        return shouldAutoRefreshRightsAndConsumablesAfterRestoringTransaction;
    }

    public boolean isShouldAutoRefreshRightsAndConsumablesAfterUsingCoupon() {
        return shouldAutoRefreshRightsAndConsumablesAfterUsingCoupon;
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }

    /**
     * This setter and the ones below it change only the field; nothing is persisted.
     */
    public void setConsumeInAppPurchase(boolean consumeInAppPurchase) {
        this.consumeInAppPurchase = consumeInAppPurchase;
    }

    public void setIsWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    public void setMaxIssueAgeFromRemoteCatalog(int maxIssueAgeFromRemoteCatalog) {
        this.maxIssueAgeFromRemoteCatalog = maxIssueAgeFromRemoteCatalog;
    }

    public void setMemberSyncEnabled(boolean memberSyncEnabled) {
        this.memberSyncEnabled = memberSyncEnabled;
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    public void setShouldAutoRefreshRightsAfterUsingConsumable(boolean shouldAutoRefreshRightsAfterUsingConsumable) {
        this.shouldAutoRefreshRightsAfterUsingConsumable = shouldAutoRefreshRightsAfterUsingConsumable;
    }

    public void setShouldAutoRefreshRightsAndConsumablesAfterMemberAuthentication(boolean shouldAutoRefreshRightsAndConsumablesAfterMemberAuthentication) {
        this.shouldAutoRefreshRightsAndConsumablesAfterMemberAuthentication = shouldAutoRefreshRightsAndConsumablesAfterMemberAuthentication;
    }

    public void setShouldAutoRefreshRightsAndConsumablesAfterMemberLogout(boolean shouldAutoRefreshRightsAndConsumablesAfterMemberLogout) {
        this.shouldAutoRefreshRightsAndConsumablesAfterMemberLogout = shouldAutoRefreshRightsAndConsumablesAfterMemberLogout;
    }

    public void setShouldAutoRefreshRightsAndConsumablesAfterPurchasingTerm(boolean shouldAutoRefreshRightsAndConsumablesAfterPurchasingTerm) {
        this.shouldAutoRefreshRightsAndConsumablesAfterPurchasingTerm = shouldAutoRefreshRightsAndConsumablesAfterPurchasingTerm;
    }

    public void setShouldAutoRefreshRightsAndConsumablesAfterRestoringTransaction(boolean shouldAutoRefreshRightsAndConsumablesAfterRestoringTransaction) {
        this.shouldAutoRefreshRightsAndConsumablesAfterRestoringTransaction = shouldAutoRefreshRightsAndConsumablesAfterRestoringTransaction;
    }

    public void setShouldAutoRefreshRightsAndConsumablesAfterUsingCoupon(boolean shouldAutoRefreshRightsAndConsumablesAfterUsingCoupon) {
        this.shouldAutoRefreshRightsAndConsumablesAfterUsingCoupon = shouldAutoRefreshRightsAndConsumablesAfterUsingCoupon;
    }

    //endregion
}
