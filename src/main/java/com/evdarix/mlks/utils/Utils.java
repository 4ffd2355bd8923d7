/*
 * Stateless static helpers for the kiosk shell. The network checks share one lookup of the active
 * network. setLanguage may change both the context's resources and the process default locale. The
 * two action-button methods are meant to run in order, since visibility is decided from the text
 * the first one set.
 */
package com.evdarix.mlks.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.evdarix.lib.mlkc.context.KCContext;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.model.KCMember;
import com.evdarix.lib.mlkc.model.KCTitle;
import com.evdarix.lib.mlkc.model.KCTitlePeriodicity;
import com.evdarix.lib.mlkc.model.KCVersion;
import com.evdarix.mlks.R;
import com.evdarix.mlks.config.KSConfiguration;
import com.evdarix.mlks.core.KSRootActivity;
import com.evdarix.mlks.core.ui.form.KSButtonPrimary;
import com.evdarix.mlks.module.account.KSMemberInfoFragment;
import com.evdarix.mlks.module.login.LoginFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The kiosk shell's small helpers: screen size, network state, language, the account screen, tinted
 * drawables, the issue action button and the technical lines of the support mail.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Masks out the size bits of screenLayout, so both large and xlarge screens count as large.
     */
    public static boolean isLargeScreen(@NonNull Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Nullable
    private static NetworkInfo activeNetwork(@NonNull Context context) {
        // A missing connectivity service is treated like having no active network.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isConnected(@NonNull Context context) {
        NetworkInfo network = activeNetwork(context);
        return network != null && network.isConnected();
    }

    public static boolean isWifiConnected(@NonNull Context context) {
        NetworkInfo network = activeNetwork(context);
        // Only the active network is examined, so a Wi-Fi link that is up but not the active one
        // gives false.
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Keeps the device's language when it is one of the supported ones (or none are given), else
     * switches the context's resources to the first supported language.
     */
    @SuppressWarnings("deprecation")
    public static void setLanguage(@NonNull Context context, @Nullable String[] supportedLanguages) {
        if (supportedLanguages == null || supportedLanguages.length == 0) {
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        String current = configuration.locale == null ? "" : configuration.locale.getLanguage();
        for (String language : supportedLanguages) {
            // Compares only the language code, ignoring case, so a supported "EN" keeps a device
            // set to English whatever its country.
            if (language.equalsIgnoreCase(current)) {
                return;
            }
        }
        // Falls back to the first entry: with {"de", "fr"} on an English device, German is applied
        // to the default locale and to this context's resources.
        Locale locale = new Locale(supportedLanguages[0]);
        Locale.setDefault(locale);
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * The member's account when someone is logged in, else the login screen.
     */
    public static void displayAccountModule(@NonNull KSRootActivity activity, boolean root) {
        // Decided at each call from whether an authenticated main member exists at that moment.
        Fragment fragment = KCMember.getMainAuthenticatedMember() != null ? new KSMemberInfoFragment() : new LoginFragment();
        activity.showFragment(fragment, root, null);
    }

    @Nullable
    public static Drawable getDrawable(@NonNull Context context, @DrawableRes int resId, int tint) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable == null) {
            return null;
        }
        // Mutating first keeps the tint off other drawables loaded from the same resource, which
        // would otherwise share its state; a missing resource gives null.
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable, tint);
        return drawable;
    }

    @NonNull
    public static String getGooglePlayStoreAppUrl(@NonNull String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    /**
     * The action the button would start for the issue: buy it, download it, pause or resume its
     * download, or read it; nothing for an issue that can be neither bought nor read.
     */
    public static void updateActionButtonText(@NonNull KSConfiguration configuration, @NonNull KCContext kcContext,
                                              @Nullable KCIssue issue, @NonNull KSButtonPrimary button) {
        // Zero means no action. It ends up as empty text, and updateActionButtonVisibility hides
        // the button for empty text.
        int text = 0;
        if (issue != null) {
            KCIssue.Status status = KCIssue.getStatus(issue);
            KCIssueRelease release = KCIssue.getDefaultRelease(kcContext, issue);
            // A purchasable issue shows buy even without a release. An owned issue needs a default
            // release, otherwise no text is set, and any other issue status also gives no text.
            if (status == KCIssue.Status.PURCHASABLE) {
                text = R.string.ks_issue_action_buy;
            } else if (status == KCIssue.Status.OWNED && release != null) {
                switch (KCIssueRelease.getStatus(release)) {
                    case DOWNLOADABLE:
                        text = R.string.ks_issue_action_download;
                        break;
                    // Queued and downloading share the pause action.
                    case QUEUED:
                    case DOWNLOADING:
                        text = R.string.ks_issue_action_pause;
                        break;
                    case PAUSED:
                        text = R.string.ks_issue_action_resume;
                        break;
                    case DOWNLOADED:
                        text = R.string.ks_issue_action_read;
                        break;
                    // Any other release status leaves the text empty.
                    default:
                        break;
                }
            }
        }
        // getString would fail on 0, so empty text is set directly instead.
        button.setText(text == 0 ? "" : button.getContext().getString(text));
    }

    public static void updateActionButtonVisibility(@NonNull KSConfiguration configuration, @Nullable KCIssue issue,
                                                    @NonNull KSButtonPrimary button) {
        // Reads the text already on the button, so updateActionButtonText must run first.
        button.setVisibility(issue != null && button.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The date format fitting the title's periodicity: the month and year for a monthly or rarer
     * title, the year alone for a yearly one, else the given format.
     */
    @NonNull
    public static DateFormat getDateFormatWithPeriodicity(@Nullable KCIssue issue, @NonNull DateFormat dateFormat) {
        // A missing issue, version or title keeps the given format.
        KCVersion version = issue == null ? null : issue.getParentVersion();
        KCTitle title = version == null ? null : version.getParentTitle();
        if (title != null) {
            for (KCTitlePeriodicity periodicity : KCTitlePeriodicity.values()) {
                // The enum value whose text equals the title's periodicity is used. Values not
                // named in the switch, and a periodicity matching no value, fall through to the
                // given format.
                if (periodicity.getPeriodicity().equals(title.getPeriodicity())) {
                    switch (periodicity) {
                        case MONTHLY:
                        case BIMONTHLY:
                        case QUARTERLY:
                        case BIANNUAL:
                            // Built anew in the default locale at each call, showing the full
                            // month name and the year.
                            return new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
                        case YEARLY:
                            return new SimpleDateFormat("yyyy", Locale.getDefault());
                        default:
                            break;
                    }
                }
            }
        }
        return dateFormat;
    }

    public static void showMessage(@NonNull KSRootActivity activity, int titleId, int messageId) {
        activity.showMessage(titleId, messageId);
    }

    /**
     * The technical lines put under a support mail: app, version, build, device, system, country
     * and the kiosk's device id.
     */
    @NonNull
    public static String getTechnicalInfosForEmailSignature(@NonNull KCContext kcContext, @NonNull String appName,
                                                            @NonNull String version, @NonNull String build,
                                                            @NonNull String country) {
        // Five lines joined by line feeds: app name with version and build, then maker and model,
        // then system release and API level, then country, then the device id read from the kiosk
        // settings.
        return appName + " " + version + " (" + build + ")\n"
                + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                + "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n"
                + country + "\n"
                + "Device: " + kcContext.getSettings().getDeviceId(kcContext);
    }
}
