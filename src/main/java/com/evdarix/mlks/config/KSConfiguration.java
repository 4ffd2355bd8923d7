package com.evdarix.mlks.config;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.annotation.StringRes;

import com.evdarix.lib.mlkc.config.IAppInfoConfiguration;
import com.evdarix.lib.mlkc.config.IReaderConfiguration;
import com.evdarix.lib.mlkc.context.KCContext;
import com.evdarix.lib.mlkc.model.FeedSource;
import com.evdarix.lib.mlkc.model.KCCategory;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.model.KCMember;
import com.evdarix.lib.mlkc.model.KCTitle;
import com.evdarix.lib.mlkc.model.authentication.IAuthConfiguration;
import com.evdarix.lib.mlkc.model.authentication.MLAuthConfiguration;
import com.evdarix.lib.mlkc.model.carousel.KCCarousel;
import com.evdarix.lib.mlkc.model.consents.IConsentsConfiguration;
import com.evdarix.lib.mlkc.model.feed.KCFeedArticle;
import com.evdarix.lib.mlkc.model.legal.ILegalConfiguration;
import com.evdarix.lib.mlkc.model.legal.KSLegalConfiguration;
import com.evdarix.lib.mlkc.model.tracking.IXitiConfiguration;
import com.evdarix.lib.mlkc.model.tracking.XitiConfiguration;
import com.evdarix.lib.mlkc.utilities.general.KCKeyPath;
import com.evdarix.mlks.R;
import com.evdarix.mlks.config.feed.DefaultArticleFeedConfiguration;
import com.evdarix.mlks.config.feed.IArticleFeedConfiguration;
import com.evdarix.mlks.config.firebasedl.IFirebaseDLConfiguration;
import com.evdarix.mlks.config.firebasedl.KSFirebaseDLConfiguration;
import com.evdarix.mlks.config.menu.KSMenuConfiguration;
import com.evdarix.mlks.core.KSRootActivity;
import com.evdarix.mlks.core.events.KSEvent;
import com.evdarix.mlks.core.ui.marketing.KSMarketingCarouselView;
import com.evdarix.mlks.core.utilities.KSDateFormatter;
import com.evdarix.mlks.models.KSOffersMarketingItem;
import com.evdarix.mlks.models.MLKSOffersPublicationType;
import com.evdarix.mlks.module.base.KSWebViewDialogFragment;
import com.evdarix.mlks.utils.KSActionsUtils;
import com.evdarix.mlks.utils.Utils;
import com.evdarix.networking.ApiConfiguration;
import com.evdarix.networking.IApiConfiguration;

import io.reactivex.Observer;
import io.reactivex.functions.Consumer;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class KSConfiguration implements IAppInfoConfiguration, IConsentsConfiguration, IReaderConfiguration {

    // <editor-fold desc="Settings"

    /**
     * Get if all issues share a single product id.
     */
    public boolean hasSingleProductIdForIssues() {
        return true;
    }

    /**
     * Returns if the settings panel is displayed.
     *
     * @return `true` if at least one of the settings is displayed, `false` otherwise
     */
    public boolean settingsPanelEnabled() {
        // Because the Wi-Fi setting is shown exactly when either auto-download setting is shown,
        // the panel is enabled iff the last-issue or the add-ins setting is shown. By default that
        // means any kiosk display mode except 1.
        return settingsShowWifiDownloadOnlySetting() || settingsShowAutoDownloadLastIssueSetting() ||
                settingsShowAutoDownloadAddInsSetting();
    }

    /**
     * <p>Returns if the auto-download of the last issue setting is displayed.</p>
     * <p>Hidden in kiosk display mode 1.</p>
     *
     * @return `true` the setting is displayed.
     */
    public boolean settingsShowAutoDownloadLastIssueSetting() {
        // Kiosk display mode 1 hides this setting. By default that also hides the Wi-Fi setting
        // and the whole settings panel, since add-ins are off.
        return kioskDisplayMode() != 1;
    }

    /**
     * <p>Returns if the wifi-only download setting is displayed.</p>
     * <p>Shown when the last issue or the add-ins auto-download setting is displayed.</p>
     *
     * @return `true` the setting is displayed.
     */
    public boolean settingsShowWifiDownloadOnlySetting() {
        // There is no Wi-Fi-only choice without something to auto-download. Overriding this to
        // true on its own still shows the panel.
        return settingsShowAutoDownloadLastIssueSetting() || settingsShowAutoDownloadAddInsSetting();
    }

    /**
     * <p>Returns if the auto-download of the add-ins setting is displayed.</p>
     *
     * @return `true` the setting is displayed.
     */
    public boolean settingsShowAutoDownloadAddInsSetting() {
        return false;
    }

    /**
     * <p>Returns if the auto-download label is displayed.</p>
     *
     * @return `true` the label is displayed.
     */
    public boolean settingsShowAutoDownloadLabel() {
        return true;
    }

    /**
     * <p>Returns if it is possible to select a specific publication to be automatically
     * downloaded.</p>
     *
     * @return `true` the selection is available.
     */
    public boolean settingsShowAutoDownloadLastIssueTitlePicker() {
        return false;
    }

    /**
     * <p>Returns the label of the last issue title picker.</p>
     *
     * @param context An active context
     * @return the text of the label to be displayed.
     */
    public String settingsLastIssueTitlePickerLabel(Context context) {
        return context.getString(R.string.settings_cell_download_automatically_title);
    }

    /**
     * <p>Returns a secondary information label of the last issue title picker.</p>
     *
     * @param context An active context
     * @return the text of the label to be displayed.
     */
    public String settingsLastIssueTitlePickerInfoLabel(Context context) {
        return null;
    }

    /**
     * Date text of the issue in the short format, empty if the issue has no date
     *
     * @param issue The issue
     */
    @NonNull
    public String frontIssueTextForAllIssues(@NonNull KCIssue issue) {
        // With a date, the short format is used. Without one, "" is returned so the label is never
        // null.
        if (issue.getDate() != null) return KSDateFormatter.getInstance().format(issue.getDate());
        return "";
    }

    /**
     * Date text of the issue in the full format, empty if the issue has no date
     *
     * @param issue The issue
     */
    @NonNull
    public String frontIssueTextForIssue(@NonNull KCIssue issue) {
        // Same null rule as the short format, using the full date format instead.
        if (issue.getDate() != null) return KSDateFormatter.getInstance().fullFormat(issue.getDate());
        return "";
    }

    // </editor-fold>

    // <editor-fold desc="SDK"

    /**
     * <p>Returns if the analytics are enabled.</p>
     *
     * @return `true` if the analytics are enabled.
     */
    public boolean enableAnalytics() {
        return true;
    }

    public boolean isSentryEnabled() {
        return false;
    }

    public FeedSource[] feedSourceList() {
        return null;
    }

    /**
     * <p>Returns if Krux runs in debug mode.</p>
     *
     * @return `true` in debug mode.
     */
    public boolean kruxIsDebug() {
        return false;
    }

    /**
     * <p>Returns the kruxSiteId key.</p>
     *
     * @return the kruxSiteId.
     */
    public String kruxSiteId() {
        return null;
    }

    public boolean localyticsEnabled() {
        return false;
    }

    public boolean outbrainEnabled() {
        return false;
    }

    /**
     * -1 is the default when no format ID is configured.
     */
    public int smartAdServerFormatId(@NonNull Context context) {
        return -1;
    }

    @Nullable
    public String smartAdServerPageId(@NonNull Context context) {
        return null;
    }

    /**
     * -1 is the default when no site ID is configured.
     */
    public int smartAdServerSiteId(@NonNull Context context) {
        return -1;
    }

    @NonNull
    public String googleProjectNumber() {
        return "";
    }

    @NonNull
    public String tagCmsUrl() {
        return "";
    }

    /**
     * No-op by default.
     */
    public void updateIdfa(Context context) {}

    // </editor-fold>

    // <editor-fold desc="Interfaces"

    public ILegalConfiguration legalConfiguration;
    public IAuthConfiguration authConfiguration;
    public IApiConfiguration apiConfiguration;
    public IXitiConfiguration xitiConfiguration;
    public IFirebaseDLConfiguration firebaseDLConfiguration;
    public IArticleFeedConfiguration articleFeedConfiguration;
    public KSMenuConfiguration menuConfiguration;
    public Context mContext;

    /**
     * Stores the context used by this configuration
     *
     * @param pContext the context used in this configuration
     */
    public void setContext(Context pContext) {
        mContext = pContext;
    }

    /**
     * Returns the object to call Legal. Create an instance of {@link KSLegalConfiguration} by default.
     */
    @NonNull
    public ILegalConfiguration getLegalConfiguration() {
        // Built lazily on first access. A value assigned to the public field before that first
        // call is kept, and initLegalConfiguration() is then never called. Setting the field back
        // to null makes the next call build a new instance.
        if (legalConfiguration == null) {
            legalConfiguration = initLegalConfiguration();
        }
        return legalConfiguration;
    }

    /**
     * Returns the object to call Auth. Create an instance of {@link MLAuthConfiguration} by default.
     */
    @NonNull
    public IAuthConfiguration getAuthConfiguration() {
        // Same lazy rule. Overriding initAuthConfiguration() only has an effect while
        // authConfiguration is still null.
        if (authConfiguration == null) {
            authConfiguration = initAuthConfiguration();
        }
        return authConfiguration;
    }

    /**
     * Returns the object to call API. Create an instance of {@link ApiConfiguration} by default.
     */
    @NonNull
    public IApiConfiguration getApiConfiguration() {
        // Same lazy rule. Overriding initApiConfiguration() only has an effect while
        // apiConfiguration is still null.
        if (apiConfiguration == null) {
            apiConfiguration = initApiConfiguration();
        }
        return apiConfiguration;
    }

    /**
     * Returns the object to call firebase. Create an instance of {@link KSFirebaseDLConfiguration} by default.
     */
    @NonNull
    public IFirebaseDLConfiguration getFirebaseDLConfiguration() {
        // Same lazy rule for the Firebase DL configuration.
        if (firebaseDLConfiguration == null) {
            firebaseDLConfiguration = initFirebaseDLConfiguration();
        }
        return firebaseDLConfiguration;
    }

    /**
     * Returns the object to call Xiti. Create an instance of {@link XitiConfiguration} by default.
     */
    @NonNull
    public IXitiConfiguration getXitiConfiguration() {
        // Same lazy rule for the Xiti configuration.
        if (xitiConfiguration == null) {
            xitiConfiguration = initXitiConfiguration();
        }
        return xitiConfiguration;
    }

    /**
     * Returns the object to call Legal. Create an instance of {@link KSLegalConfiguration} by default.
     */
    public ILegalConfiguration initLegalConfiguration() {
        return new KSLegalConfiguration();
    }

    /**
     * Create the Auth Configuration to call authentication. Create an instance of {@link MLAuthConfiguration} by default.
     */
    public IAuthConfiguration initAuthConfiguration() {
        return new MLAuthConfiguration();
    }

    /**
     * Create an instance of {@link ApiConfiguration} by default.
     */
    public IApiConfiguration initApiConfiguration() {
        return new ApiConfiguration();
    }

    /**
     * Create an instance of {@link KSFirebaseDLConfiguration} by default.
     */
    public IFirebaseDLConfiguration initFirebaseDLConfiguration() {
        return new KSFirebaseDLConfiguration();
    }

    /**
     * Create an instance of {@link XitiConfiguration} by default.
     */
    public IXitiConfiguration initXitiConfiguration() {
        return new XitiConfiguration();
    }

    /**
     * Create an instance of {@link DefaultArticleFeedConfiguration} by default.
     */
    public IArticleFeedConfiguration initArticleFeedConfiguration() {
        return new DefaultArticleFeedConfiguration();
    }

    /**
     * Create an instance of {@link KSMenuConfiguration} by default.
     */
    public KSMenuConfiguration initMenuConfiguration() {
        // The menu configuration receives this configuration. Any overrides visible to it are
        // those of the subclass in use.
        return new KSMenuConfiguration(this);
    }

    public @NonNull IArticleFeedConfiguration getArticleFeedConfiguration() {
        // Same lazy rule. The default article feed configuration is created on first call only.
        if (articleFeedConfiguration == null) {
            articleFeedConfiguration = initArticleFeedConfiguration();
        }
        return articleFeedConfiguration;
    }

    public @NonNull KSMenuConfiguration getMenu() {
        // Same lazy rule. The menu is created once and then reused for the life of this
        // configuration.
        if (menuConfiguration == null) {
            menuConfiguration = initMenuConfiguration();
        }
        return menuConfiguration;
    }

    // </editor-fold>

    // <editor-fold desc="Kiosk"

    /**
     * Returns the display mode of the kiosk
     *
     * @return The display mode
     */
    public int kioskDisplayMode() {
        return 0;
    }

    public int kioskIssuesByVersion() {
        // Default number of issues per version is 30.
        return 30;
    }

    /**
     * <p>Determines if lazy loading is forced, whatever the kiosk display mode.</p>
     *
     * @return `true` if lazy loading is forced.
     */
    public boolean kioskForceEnableLazyLoading() {
        return false;
    }

    /**
     * Get if the summary is activated for displayed issues
     *
     * @return `True` if the summary is activated.
     */
    public boolean kioskEnableSummary() {
        return true;
    }

    public boolean kioskEnableSummaryForIssue(KCIssue issue) {
        // The per-issue hook defaults to the kiosk-wide switch. Overriding kioskEnableSummary()
        // changes every issue unless this method is overridden.
        return kioskEnableSummary();
    }

    public int kioskMaxIssueAge() {
        return 0;
    }

    /**
     * Defines the time between two automatic refreshes of the kiosk.
     *
     * @return The interval in ms.
     */
    public long kioskAutoRefreshTimeInterval() {
        // 300000 ms is 5 minutes between automatic kiosk refreshes.
        return 300000;
    }

    /**
     * Get if the preview mode is activated for displayed issues
     *
     * @return `True` if the preview mode is activated.
     */
    public boolean kioskEnablePreview() {
        return true;
    }

    public boolean kioskEnablePreviewForIssue(KCIssue issue) {
        // The per-issue preview hook defaults to the kiosk-wide switch.
        return kioskEnablePreview();
    }

    // Lazy loading is always on for display modes 1 and 2
    public boolean kioskEnableLazyLoading() {
        // Lazy loading is forced in display modes 1 and 2 regardless of
        // kioskForceEnableLazyLoading(). In other modes only the force flag turns it on.
        return kioskForceEnableLazyLoading()
                || kioskDisplayMode() == 1
                || kioskDisplayMode() == 2;
    }

    /**
     * Get if the paging mode is activated for displayed issues
     *
     * @return `True` if the paging mode is activated.
     */
    public boolean kioskEnablePaging() {
        return false;
    }

    /**
     * Get if the user can select the account he wants to use
     *
     * @return `True` if the user can select the account he wants to use
     */
    public boolean kioskEnableAccountSelection() {
        return true;
    }

    /**
     * Get if raw rights will be retrieved
     *
     * @return `True` if the raw rights must be retrieved
     */
    public boolean kioskEnableRawRights() {
        return true;
    }

    @Nullable
    public String kioskSlug() {
        return null;
    }

    @NonNull
    public String kioskTitle(@NonNull Context context) {
        return context.getString(R.string.ks_kiosk_title);
    }

    @Nullable
    public String licensePublicKey() {
        return null;
    }

    /**
     * Get if the blurred background is enabled
     *
     * @return `True` if the blurred background is enabled
     */
    public boolean kioskEnableBlurredBackground() {
        return true;
    }

    /**
     * Get the color to apply to the blurred background
     *
     * @return the ARGB value of the color to be used as background
     */
    @ColorInt
    public int kioskBlurredBackgroundPlaceHolderColor() {
        // Black with alpha 0x44 (68 of 255, about 27% opacity), shown behind the blurred
        // background.
        return Color.argb(0x44, 0x00, 0x00, 0x00);
    }

    /**
     * The POS used by the kiosk
     *
     * @return The POS MID, or null if there is none
     */
    @Nullable
    public String kioskPointOfSaleMID() {
        return null;
    }

    /**
     * The BMID used by the kiosk, defaults to {@link #kioskPointOfSaleMID()}.
     *
     * @return The BMID
     */
    @Nullable
    public String kioskBusinessMID() {
        // Defaults to the point-of-sale MID. Overriding kioskPointOfSaleMID() also changes this
        // unless it is overridden separately.
        return kioskPointOfSaleMID();
    }

    /**
     * If the kiosk contains purchases or not
     *
     * @return `true` if the kiosk contains purchases
     */
    public boolean kioskContainsPurchases() {
        return true;
    }

    /**
     * Get if the My Editions section of the library is disabled
     *
     * @return `True` if My Editions is disabled
     */
    public boolean libraryDisableMyEditions() {
        return false;
    }

    /**
     * Get if the title search is enabled
     *
     * @return `True` if the title search is enabled
     */
    public boolean searchTitleEnabled() {
        return false;
    }

    /**
     * Get if the article search is enabled
     *
     * @return `True` if the article search is enabled
     */
    public boolean searchArticleEnabled() {
        return false;
    }

    public int searchArticleSuggestionsLimit() {
        // At most 3 article suggestions by default.
        return 3;
    }

    /**
     * Get if the tabs of the title pager are in lower case
     *
     * @return `True` if the tabs are in lower case
     */
    public boolean titlePagerFragmentLowerCaseTab() {
        return true;
    }

    /**
     * Get if the library allows filtering by title
     *
     * @return `True` if the title filter is allowed
     */
    public boolean libraryAllowTitleFilter() {
        return false;
    }

    /**
     * Get if the my purchases fragment is enabled in the menu
     *
     * @return `True` if my purchases fragment is enabled
     */
    public boolean libraryEnableMyPurchase() {
        // Follows kioskContainsPurchases(). A kiosk without purchases hides My Purchases by
        // default.
        return kioskContainsPurchases();
    }

    /**
     * If the library fragment use retrieve endpoint, or the available raw rights
     *
     * @return `True` if the library retrieve endpoint must be called
     */
    public boolean libraryUseRawRightsRetrieve() {
        return false;
    }

    /**
     * Get if the restore purchases option is available
     *
     * @return `True` if the restore purchases is available
     */
    public boolean kioskAllowPurchasesRestore() {
        return true;
    }
    // </editor-fold>

    public Map<String, LabelResources> labelizedTermsMidOnPurchasableIssuesWithConsumables() {
        // Collections.emptyMap() is immutable. Callers must read it and never put into it; an
        // override returns its own map.
        return Collections.emptyMap();
    }

    public Map<String, LabelResources> labelizedTermsMidOnIssuesRights() {
        // Immutable empty map by default, with the same read-only rule as above.
        return Collections.emptyMap();
    }

    /**
     * Immutable holder of one string resource and two colour resource IDs. All fields are final
     * and set only in the constructor.
     */
    public static final class LabelResources {

        @StringRes
        public final int text;
        @ColorRes
        public final int textColor;
        @ColorRes
        public final int backgroundColor;

        public LabelResources(@StringRes int argText, @ColorRes int argTextColor,
                              @ColorRes int argBackgroundColor) {
            text = argText;
            textColor = argTextColor;
            backgroundColor = argBackgroundColor;
        }

        @ColorRes
        public int getBackgroundColor() {
            return backgroundColor;
        }

        public int getText() {
            return text;
        }

        @ColorRes
        public int getTextColor() {
            return textColor;
        }

    }

    // <editor-fold desc="Viewer"

    public boolean enabledDialogForTablet() {
        return true;
    }

    // </editor-fold>

    // <editor-fold desc="Reader"

    @Override
    public boolean isReaderLandscapeOnly() {
        return false;
    }

    @Override
    public boolean isReaderDoublePageMode() {
        return true;
    }

    @Override
    public boolean readerIsTextToSpeechEnabled() {
        return false;
    }

    @Override
    public boolean readerTutorialEnabled() {
        return true;
    }

    @Override
    public boolean readerIsSummaryImagesEnabled() {
        return true;
    }

    @Override
    public boolean readerIsFaceCropEnabled() {
        return true;
    }

    @Override
    public boolean readerEnableSharing() {
        return false;
    }

    @Override
    public boolean readerEnableArticleListening() {
        return true;
    }

    public boolean smartSwipeReaderArticlesEnabled() {
        return false;
    }

    public int smartSwipeReaderArticlesInterval() {
        // Default smart swipe interval for articles is 10.
        return 10;
    }

    public boolean smartSwipeReaderPdfEnabled() {
        return false;
    }

    public int smartSwipeReaderPdfInterval() {
        // Default smart swipe interval for PDFs is 10.
        return 10;
    }

    // </editor-fold>

    // <editor-fold desc="Purchase"

    @Override
    public boolean isExemptModeEnabled() {
        return false;
    }

    // </editor-fold>

    // <editor-fold desc="Consents"

    @Override
    public boolean isConsentEnabled() {
        return true;
    }

    // </editor-fold>

    // <editor-fold desc="General"

    /**
     * Get the application Identifier
     *
     * @return The application identifier
     */
    @Override
    @NonNull
    public String appIdentifier() {
        return "";
    }

    /**
     * Get the application Version
     *
     * @return The application version
     */
    @Override
    @Nullable
    public String appVersion() {
        return null;
    }


    /**
     * Get the application build number
     *
     * @return The application build numbr
     */
    @Override
    public int appBuildNumber() {
        // -1 is the default when no build number is provided.
        return -1;
    }

    // </editor-fold>

    // <editor-fold desc="Setup"

    /**
     * Get if the account selection is disabled at launch.
     */
    public boolean disableAccountSelectionAtLaunch() {
        return true;
    }

    /**
     * Shows a home banner in the given group if needed.
     */
    public void showHomeBannerIfNeeded(@Nullable ViewGroup pViewGroup, @Nullable KSRootActivity activity) {
        // Do nothing
    }

    public boolean deepLink(@NonNull KSRootActivity activity, @NonNull URI uri) {
        return false;
    }

    // </editor-fold>

    /**
     * ************************************* Adjust *************************************
     */

    public boolean adjustIsProductionBuild() {
        return true;
    }

    @Nullable
    public String adjustAppToken() {
        return null;
    }

    @Nullable
    public String adjustAppDefaultTracker() {
        return null;
    }

    public Boolean batchUseDefaultListener() {
        return true;
    }

    /**
     * ***********************************************************************************************
     * ****** Theme *******
     * ***********************************************************************************************
     */

    @ColorInt
    public int menuItemTextColor() {
        return Color.BLACK;
    }

    @NonNull
    public Typeface themeMainFontFace(@NonNull Context context) {
        // Uses the platform default typeface in the normal style. Every theme font face derives
        // from this one by default.
        return Typeface.defaultFromStyle(Typeface.NORMAL);
    }

    @NonNull
    public Typeface menuItemFontFace(@NonNull Context context) {
        // Falls back to the main font face. Overriding themeMainFontFace() also changes the menu
        // font unless this method is overridden.
        return themeMainFontFace(context);
    }

    @NonNull
    public Typeface menuItemPressedFontFace(@NonNull Context context) {
        return themeMainFontFace(context);
    }

    @ColorInt
    public int themeMainTintColor(@NonNull Context context) {
        // Context.getColor exists only from API 23. Older devices fall back to Resources.getColor,
        // which ignores the theme. Many colours below derive from this one: buttons, navigation,
        // status bar, tutorial, login and summary titles.
        if (Build.VERSION.SDK_INT < 23) {
            return context.getResources().getColor(R.color.theme_main_tint_color);
        }
        return context.getColor(R.color.theme_main_tint_color);
    }

    @ColorInt
    public int themeMainTextColor() {
        // Opaque mid grey (0x66 = 102 on each channel). The H1, H2 and H3 colours and several text
        // colours derive from it.
        return 0xFF666666;
    }

    @ColorInt
    public int themeMainTintColorComplement() {
        return Color.WHITE;
    }

    @ColorInt
    public int themePrimaryButtonBackgroundColor(@NonNull Context context) {
        // Follows the main tint colour, including its API-level lookup.
        return themeMainTintColor(context);
    }

    @ColorInt
    public int themePrimaryButtonTextColor() {
        return themeMainTintColorComplement();
    }

    @NonNull
    public Typeface themePrimaryButtonFontFace(@NonNull Context context) {
        // Buttons share the H2 face and size by default. Overriding the H2 getters restyles
        // primary buttons too.
        return themeH2FontFace(context);
    }

    @Size
    public float themePrimaryButtonFontSize() {
        return themeH2FontSize();
    }

    @ColorInt
    public int themeMainBackgroundColor() {
        return Color.WHITE;
    }

    @ColorInt
    public int themeH1Color() {
        return themeMainTextColor();
    }

    @NonNull
    public Typeface themeH1FontFace(@NonNull Context context) {
        return themeMainFontFace(context);
    }

    @Size
    public float themeH1FontSize() {
        // H1 size is 24. The login, external account, account selection and rubric titles all use
        // it by default.
        return 24;
    }

    @ColorInt
    public int themeH2Color() {
        return themeMainTextColor();
    }

    @NonNull
    public Typeface themeH2FontFace(@NonNull Context context) {
        return themeMainFontFace(context);
    }

    /**
     * <p>Returns the font size of the H2 labels.</p>
     *
     * @return the font size.
     */
    @Size
    public float themeH2FontSize() {
        // H2 size is 18. It feeds primary buttons, front issue text, category headers and summary
        // titles.
        return 18;
    }

    @ColorInt
    public int themeH3Color() {
        return themeMainTextColor();
    }

    @NonNull
    public Typeface themeH3FontFace(@NonNull Context context) {
        return themeMainFontFace(context);
    }

    @Size
    public float themeH3FontSize(@NonNull Context context) {
        // H3 size is 14, returned regardless of the context.
        return 14;
    }

    /**
     * <p>Returns the default spacing value.</p>
     * <p>Used to set the space between two items.</p>
     *
     * @param context current context.
     * @return the spacing in pixels.
     */
    public int themeDefaultSpacing(@NonNull Context context) {
        // getDimension already returns pixels for the current density. Math.round turns, for
        // example, 15.75 px into 16 px.
        return Math.round(context.getResources().getDimension(R.dimen.theme_default_spacing));
    }

    /**
     * <p>Returns the default padding value.</p>
     *
     * @param context current context.
     * @return the padding in pixels.
     */
    public int themeDefaultPadding(@NonNull Context context) {
        // Same conversion as the spacing: dimension pixels rounded to the nearest int.
        return Math.round(context.getResources().getDimension(R.dimen.theme_default_padding));
    }

    @ColorInt
    public int snackbarCustomBackgroundColor(@NonNull Context context) {
        // The int -1 has the same bits as 0xFFFFFFFF, which as a ColorInt is opaque white.
        return -1;
    }

    // </editor-fold>

    // <editor-fold desc="Settings"

    @ColorInt
    public int settingsOptionTitleColor() {
        return themeMainTextColor();
    }

    /**
     * <p>Returns the font face of the setting option titles.</p>
     *
     * @param context current context.
     * @return the font face.
     */
    @NonNull
    public Typeface settingsOptionTitleFontFace(@NonNull Context context) {
        return themeH3FontFace(context);
    }

    /**
     * <p>Returns the size of the labels.</p>
     *
     * @return the height of the text.
     */
    @Size
    public float settingsOptionTitleFontSize() {
        // This is a literal 24, not a call to themeH1FontSize(). Changing the H1 size leaves the
        // settings option title size unchanged.
        return 24;
    }

    @ColorInt
    public int settingsOptionSubTitleColor() {
        // Follows the H3 colour, which follows the main text colour.
        return themeH3Color();
    }

    public Typeface settingsOptionSubTitleFontFace(@NonNull Context context) {
        return themeMainFontFace(context);
    }

    public float settingsOptionSubTitleFontSize(@NonNull Context context) {
        // Reuses the H3 size, which takes a context although the default ignores it.
        return themeH3FontSize(context);
    }

    @ColorInt
    public int settingsOptionTextColor() {
        return themeH2Color();
    }

    @NonNull
    public Typeface settingsOptionTextFontFace(@NonNull Context context) {
        return themeH2FontFace(context);
    }

    @Size
    public float settingsOptionTextFontSize() {
        return themeH2FontSize();
    }

    // </editor-fold>

    // <editor-fold desc="Xiti"

    /**
     * <p>Returns the sub-domain to be used for Xiti analytics.</p>
     *
     * @param context current context.
     * @return the sub-domain.
     */
    @Nullable
    public String xitiSubdomain(@NonNull Context context) {
        return null;
    }

    /**
     * Return if the persistent identifier has to be set.
     *
     * @return true if set, false otherwise. The default value is true.
     */
    public boolean xitiPersistentIdentifier() {
        return true;
    }

    /**
     * <p>Returns the site identifier to be used for Xiti analytics.</p>
     *
     * @param context (*Unused*) current context.
     * @return the identifier.
     */
    public int xitiSiteID(@NonNull Context context) {
        // -1 is the default; the context is not used here.
        return -1;
    }

    /**
     * <p>Returns the site level to be used for Xiti analytics.</p>
     *
     * @param context (*Unused*) current context.
     * @return the level.
     */
    public int xitiSiteLevel(@NonNull Context context) {
        // -1 is the default; the context is not used here.
        return -1;
    }

    /**
     * <p>Returns a consumer of the events sent to Xiti.</p>
     *
     * @param activity (*Unused*) active rootview.
     * @return the consumer.
     */
    @Nullable
    public Consumer<KSEvent> xitiEventConsumer(@NonNull KSRootActivity activity) {
        return null;
    }

    // </editor-fold>

    /**
     * <p>Returns the color of the download progress.</p>
     *
     * @param context current context.
     * @return the color.
     */
    @ColorInt
    public int downloadProgressColor(Context context) {
        // Follows the main tint colour, so it tracks the theme's tint resource.
        return themeMainTintColor(context);
    }

    /**
     * <p>Returns the status bar color: the navigation tint color darkened to 80% brightness.</p>
     *
     * @param context current context.
     * @return the color to be applied.
     */
    @ColorInt
    public int themeStatusBarColor(@NonNull Context context) {
        // Darkens the navigation tint by scaling its HSV value (brightness) by 0.8 while keeping
        // hue and saturation. For example, white (H 0, S 0, V 1.0) becomes V 0.8, which is
        // 0xFFCCCCCC (0.8 × 255 = 204 = 0xCC). HSVToColor without an alpha argument returns an
        // opaque colour, so any alpha in the tint colour is dropped.
        final float[] tmpColor = new float[3];
        Color.colorToHSV(navigationTintColor(context), tmpColor);
        tmpColor[2] = tmpColor[2] * 0.8f;
        return Color.HSVToColor(tmpColor);
    }

    /**
     * <p>Returns the tint color of the navigation.</p>
     *
     * @param context current context.
     * @return the tint color to be applied.
     */
    @ColorInt
    public int navigationTintColor(@NonNull Context context) {
        // The navigation tint drives the status bar colour, the about logo background and, through
        // the complement, inactive item colours.
        return themeMainTintColor(context);
    }

    /**
     * <p>Returns the complement color of the navigation tint color.</p>
     *
     * @return the color used for text.
     */
    @ColorInt
    public int navigationTintColorComplement() {
        return themeMainTintColorComplement();
    }

    /**
     * <p>Returns the inactive version of {@link #navigationTintColorComplement()}, at 70% opacity.</p>
     *
     * @return the ARGB color.
     */
    @ColorInt
    public int navigationTintColorComplementInactive() {
        // The alpha is Math.round(255f * 0.7f). In float arithmetic that product is 178.5, which
        // rounds to 179 (0xB3). Only the RGB channels are taken from the complement colour and its
        // own alpha is replaced, so white gives 0xB3FFFFFF. Each channel call re-invokes
        // navigationTintColorComplement(), so an override should return the same colour every
        // time.
        return Color.argb(Math.round(255f * 0.7f),
                Color.red(navigationTintColorComplement()),
                Color.green(navigationTintColorComplement()),
                Color.blue(navigationTintColorComplement()));
    }

    /**
     * <p>Returns the drawable to be used in the application logo.</p>
     *
     * @param context current context.
     * @return the drawable of the logo.
     */
    @Nullable
    public Drawable appLogoImage(@NonNull Context context) {
        return null;
    }

    /**
     * <p>Returns the drawable of the about section, the application logo by default.</p>
     *
     * @param context current context.
     * @return the drawable of the logo.
     */
    public Drawable aboutImage(@NonNull Context context) {
        // Reuses the app logo, so it is null unless appLogoImage() or this method is overridden.
        return appLogoImage(context);
    }

    /**
     * <p>Returns the background color of the about logo.</p>
     *
     * @param context current context.
     * @return the ARGB color value.
     */
    @ColorInt
    public int aboutLogoBackgroundColor(@NonNull Context context) {
        // Follows the navigation tint, itself derived from the main tint by default.
        return navigationTintColor(context);
    }

    /**
     * <p>Returns the text of the about section.</p>
     *
     * @param context current context.
     * @return the text.
     */
    @Nullable
    public String aboutText(@NonNull Context context) {
        return null;
    }

    /**
     * <p>Returns the platform text of the about section.</p>
     *
     * @param context current context.
     * @return the text.
     */
    @NonNull
    public String aboutEvdarixText(@NonNull Context context) {
        return context.getString(R.string.ks_about_evdarix_text);
    }

    /**
     * <p>Returns the receiver of the support email, if any.</p>
     *
     * @return the email address as a {@link String}.
     */
    @Nullable
    public String aboutContactSupportReceiver() {
        return null;
    }

    /**
     * <p>Returns the CC to use for the support email</p>
     *
     * @return the email adress for the cc field as a {@link String} to be used.
     */
    @Nullable
    public String aboutContactSupportCC() {
        return null;
    }

    /**
     * <p>Returns the platform website URL of the about section.</p>
     *
     * @param context current context.
     * @return the URL as a {@link String}.
     */
    @NonNull
    public String aboutEvdarixWebsiteURL(@NonNull Context context) {
        return context.getString(R.string.ks_about_evdarix_website);
    }

    public boolean shouldAlwaysJoinLogsToSupportMail() {
        return false;
    }

    public boolean googleAdsEnabled() {
        return false;
    }

    public Observer<KSEvent> analyticsTaggingPlan(@NonNull Context context) {
        return null;
    }

    /**
     * <p>Returns the Tune advertiser Id.</p>
     *
     * @return the advertiser ID.
     */
    @NonNull
    public String tuneAdvertiserId() {
        return "";
    }

    /**
     * <p>Returns the Tune conversion key.</p>
     *
     * @return the conversion key.
     */
    @NonNull
    public String tuneConversionKey() {
        return "";
    }

    /**
     * <p>Returns your application identifier to be used to authenticate the connection with
     * the Batch service.</p>
     *
     * @return the app identifier as a {@link String} to be used.
     */
    @Nullable
    public String batchApiKey() {
        return null;
    }

    /**
     * <p>Returns the WonderPush client ID.</p>
     *
     * @return the client ID identifier to be used.
     */
    @Nullable
    public String wonderPushClientId() {
        return null;
    }

    /**
     * <p>Returns the WonderPush client secret.</p>
     *
     * @return the client Secret key to be used.
     */
    @Nullable
    public String wonderPushClientSecret() {
        return null;
    }

    /**
     * Return the credentials used on the urbanAirship Service
     *
     * @return Urban AirShip Credentials
     */
    @NonNull
    public String urbanAirshipAppKey() {
        return "";
    }

    /**
     * Return the credentials used on the urbanAirship Service
     *
     * @return Urban AirShip Credentials
     */
    @NonNull
    public String urbanAirshipAppSecret() {
        return "";
    }

    // <editor-fold desc="Sharing"

    /**
     * <p>Returns the base URL of the kiosk used when sharing.</p>
     *
     * @return the base URL.
     */
    @Override
    @Nullable
    public String sharingKioskBaseURL() {
        return null;
    }

    /**
     * <p>Returns your application identifier to be used to authenticate the connection with
     * the server Google Cloud Messaging.</p>
     *
     * @param context current context.
     * @return the sender id.
     */

    @NonNull
    public String gcmSenderId(@NonNull Context context) {
        // The sender ID comes from the gcm_sender_id string resource, so it can differ per build
        // resource set.
        return context.getString(R.string.gcm_sender_id);
    }

    /**
     * <p>Returns the member infos to be displayed.</p>
     *
     * @return the infos to display.
     */
    @Nullable
    public Map<String, String> memberDisplayedInfos() {
        return null;
    }

    /**
     * <p>Returns if the member sync is enabled, which is the case without a web authentication URL.</p>
     *
     * @return `true` if the sync is enabled.
     */
    public boolean memberEnableSync() {
        // Sync is on only while memberWebAuthUrl() returns null. Overriding memberWebAuthUrl()
        // with a URL turns sync off unless this method is overridden too.
        return memberWebAuthUrl() == null;
    }

    /**
     * Return the maximum character count available when using the sharing API
     */
    @Override
    public int sharingMaxTextCharacter() {
        return -1;
    }

    /**
     * Return if only email sharing is offered
     */
    @Override
    public boolean sharingOnlyEmail() {
        return false;
    }

    // </editor-fold>

    // <editor-fold desc="User"

    /**
     * <p>Returns if push notifications are enabled.</p>
     *
     * @return `true` if push notifications are enabled.
     */

    public boolean pushEnableNotifications() {
        return false;
    }

    /**
     * Returns the drawable resource of the push notification icon, 0 for none
     */
    public @DrawableRes
    int pushNotificationIcon() {
        // 0 means no notification icon resource.
        return 0;
    }

    public boolean reviewEnabled() {
        return false;
    }
    public @NonNull
    String reviewUrl() {
        return "";
    }
    // </editor-fold>

    // <editor-fold desc="Tutorial"

    /**
     * <p>Returns the views of the article mode tutorial.</p>
     *
     * @return the views of the tutorial.
     */
    @NonNull
    public List<View> tutorialModeArticle(@NonNull KSRootActivity activity) {
        // A new empty list is created on each call, so each caller gets its own mutable list.
        return new ArrayList<>(0);
    }

    /**
     * <p>Indicates if the tutorial article mode should be displayed.</p>
     *
     * @return `true` activates the article mode, `false` otherwise.
     */
    public boolean tutorialEnableArticleMode() {
        // This has effect only when tutorialEnabled() returns true.
        return true;
    }

    /**
     * <p>Indicates if the tutorial is enabled.</p>
     *
     * @return `true` if the tutorial is enabled.
     */
    public boolean tutorialEnabled() {
        // The tutorial is disabled by default even though article mode is enabled.
        return false;
    }

    /**
     * <p>Returns the tint color of the tutorial.</p>
     *
     * @return the tint color.
     */
    @ColorInt
    public int tutorialTintColor(@NonNull Context context) {
        return themeMainTintColor(context);
    }

    /**
     * <p>Returns the text color of the tutorial.</p>
     *
     * @return color to be used for text.
     */
    @ColorInt
    public int tutorialTextColor() {
        return Color.WHITE;
    }

    // </editor-fold>

    // <editor-fold desc="View"

    /**
     * <p>Returns the width of the issue cells.</p>
     *
     * @param context current context.
     * @return the width in pixels.
     */
    @Size
    public int issueViewCellWidth(@NonNull Context context) {
        // Cell width is 220 dp on large screens and 160 dp otherwise, converted to pixels with the
        // display density and rounded. At density 2.0 that gives 440 px or 320 px.
        return Utils.isLargeScreen(context) ? Math.round(220 * context.getResources().getDisplayMetrics().density) :
                Math.round(160 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * <p>Returns the height of the issue cells.</p>
     *
     * @param context current context.
     * @return the height value in pixels.
     */
    @Size
    public int issueViewCellHeight(@NonNull Context context) {
        // Height keeps a 2:3 width-to-height ratio. A 320 px wide cell is 480 px high. Overriding
        // the width alone also changes the height.
        return Math.round(issueViewCellWidth(context) * 1.5f);
    }

    /**
     * <p>Returns the label displayed for the issue: the download status of an owned issue,
     * else its date.</p>
     *
     * @param activity current activity.
     * @param issue    current issue.
     * @return the string displayed in the label.
     */
    @Nullable
    public String issueViewTextForIssue(@NonNull KSRootActivity activity, @NonNull KCIssue issue) {
        String issueText = null;
        // With no default release in the context there is no download status to report, so the
        // status switch is skipped and only the date can be shown.
        KCIssueRelease release = KCIssue.getDefaultRelease(activity.getKCContext(), issue);

        if (release != null) {
            KCIssue.Status issueStatus = KCIssue.getStatus(issue);
            KCIssueRelease.Status releaseStatus = KCIssueRelease.getStatus(release);

            // Only OWNED issues get a status label. Any other issue status, and the OWNED release
            // statuses not listed below, leave issueText null, so the date is shown instead.
            switch (issueStatus) {
                case OWNED:

                    switch (releaseStatus) {
                        case PAUSED:
                            //noinspection ConstantConditions
                            issueText = activity.getString(R.string.ks_core_issue_status_paused);
                            break;
                        case QUEUED:
                            //noinspection ConstantConditions
                            issueText = activity.getString(R.string.ks_core_issue_status_waiting);
                            break;
                        case DOWNLOADING:
                            //noinspection ConstantConditions
                            issueText = activity.getString(R.string.ks_core_issue_status_downloading);
                            break;
                        case INSTALLING:
                            //noinspection ConstantConditions
                            issueText = activity.getString(R.string.ks_core_issue_status_installing);
                            break;
                        default:
                            break;
                    }

                    break;
                default:
                    break;
            }
        }

        // The && binds tighter than ?:, so this reads as (issueText == null && date != null) ?
        // date text : issueText. A status text always wins over the date. With no status text and
        // no date the result is null, not "".
        return issueText == null && (issue.getDate() != null) ? frontIssueTextForAllIssues(issue) : issueText;
    }

    /**
     * <p>Returns the basic authentication of the kiosk, if any.</p>
     *
     * @return the basic authentication or `null`.
     */
    @Nullable
    public String kioskBasicAuth() {
        return null;
    }

    /**
     * <p>Returns the text color of the front issue.</p>
     *
     * @return the ARGB color.
     */
    @ColorInt
    public int frontIssueColor() {
        // White with alpha 0xDD (221 of 255, about 87% opacity).
        return 0xDDFFFFFF;
    }

    /**
     * <p>Returns the font face of the front issue text.</p>
     *
     * @param context current context.
     * @return the font face.
     */
    @NonNull
    public Typeface frontIssueFontFace(@NonNull Context context) {
        return themeH2FontFace(context);
    }

    /**
     * <p>Returns the font size of the front issue text.</p>
     *
     * @return the font size.
     */
    @Size
    public float frontIssueFontSize() {
        return themeH2FontSize();
    }

    /**
     * <p>Returns the title text displayed on the front issue.</p>
     *
     * @param title current title.
     * @return the string displayed in the label.
     */
    @Nullable
    public String frontIssueTitleTextForTitle(@NonNull KCTitle title) {
        // Returns the title name as stored, which may be null, hence the @Nullable return.
        return title.getName();
    }

    /**
     * <p>Returns the text color displayed in the labels.</p>
     *
     * @return the text color to use in the labels.
     */
    @ColorInt
    public int frontIssueTitleColor() {
        return Color.WHITE;
    }

    /**
     * <p>Returns the font face of the front issue title.</p>
     *
     * @return the font face.
     */
    @NonNull
    public Typeface frontIssueTitleFontFace() {
        // Bold platform default face, independent of themeMainFontFace().
        return Typeface.defaultFromStyle(Typeface.BOLD);
    }

    /**
     * <p>Returns the size of the front issue title.</p>
     *
     * @param context current context.
     * @return the font size.
     */
    public float frontIssueTitleFontSize(@NonNull Context context) {
        // Title size depends on screen class: 28 on large screens, 26 otherwise.
        return Utils.isLargeScreen(context) ? 28 : 26;
    }

    /**
     * <p>Returns the color of the overlay applied over the front issue image.</p>
     *
     * @return the ARGB color of the overlay.
     */
    public int frontIssueViewBackgroundColorFilter() {
        // Black with alpha 0x44, about 27% opacity, applied as a colour filter over the issue
        // image.
        return 0x44000000;
    }

    /**
     * <p>Returns the height of the front issue view.</p>
     *
     * @param context current context.
     * @return the height in pixels.
     */
    @Size
    public int frontIssueViewHeight(@NonNull Context context) {
        // The height is given in dp (500 on large screens, 350 otherwise) and converted to pixels.
        // At density 2.0, 350 dp gives 700 px.
        final int height = Utils.isLargeScreen(context) ? 500 : 350;
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }

    /**
     * <p>Returns the width from which the large front issue layout is used.</p>
     *
     * @param context current context.
     * @return the width in pixels.
     */
    public int frontIssueLargeLayoutThreshold(@NonNull Context context) {
        // Three issue cells wide. With 320 px cells the large layout starts at 960 px. It follows
        // any override of issueViewCellWidth.
        return issueViewCellWidth(context) * 3;
    }

    /**
     * <p>Returns if the front issue view displays an action button.</p>
     *
     * @return `true`if the button is present.
     */
    public boolean frontIssueViewDisplayActionButton() {
        // The action button is shown on the front issue view by default.
        return true;
    }

    // </editor-fold>

    /**
     * <p>Returns an action view for the category.</p>
     *
     * @param category current category.
     * @return the view that will be used in the interface.
     */
    @Nullable
    public View catalogCategoryActionView(KCCategory category) {
        return null;
    }

    /**
     * <p>Returns the background color of the categories at even positions.</p>
     *
     * @return the ARGB color.
     */
    @ColorInt
    public int catalogCategoryPrimaryBackgroundColor() {
        return Color.WHITE;
    }

    /**
     * <p>Returns the background color of a category, alternating by position.</p>
     *
     * @param position position of the category.
     * @param category current category.
     * @return the ARGB color.
     */
    @ColorInt
    public int catalogCategoryBackgroundColor(int position, @Nullable KCCategory category) {
        // Even positions use the primary colour and odd positions the secondary one. In Java a
        // negative odd position gives -1 % 2 == -1, so it also takes the secondary colour. The
        // category argument is not used here.
        return position % 2 == 0 ? catalogCategoryPrimaryBackgroundColor() :
                catalogCategorySecondaryBackgroundColor();
    }

    // <editor-fold desc="Catalog"

    /**
     * <p>Returns the background color of the categories at odd positions.</p>
     *
     * @return the ARGB color.
     */
    @ColorInt
    public int catalogCategorySecondaryBackgroundColor() {
        // Opaque light grey (0xEE = 238 on each channel), used for odd category positions.
        return 0xFFEEEEEE;
    }

    /**
     * <p>Returns the width of the category cells.</p>
     *
     * @param context current context.
     * @return the width of cells in pixels.
     */
    @Size
    public int catalogCategoryCellWidth(@NonNull Context context) {
        // The dimension resource is read in pixels and rounded to the nearest int.
        return Math.round(context.getResources().getDimension(R.dimen.fragment_catalog_category_cell_width));
    }

    /**
     * <p>Returns the height of the categories.</p>
     *
     * @param context current context.
     * @return the height in pixels.
     */
    @Size
    public int catalogCategoryHeight(@NonNull Context context) {
        // The dimension resource is read in pixels and rounded to the nearest int.
        return Math.round(context.getResources().getDimension(R.dimen.fragment_catalog_category_height));
    }

    public boolean catalogLargeThumbnails() {
        // Large thumbnails are off by default in the catalog.
        return false;
    }

    @ColorInt
    public int categoryHeaderTitleColor(@NonNull Context context, @Nullable KCCategory category) {
        return themeMainTintColor(context);
    }

    @Size
    public float categoryHeaderTitleFontSize() {
        return themeH2FontSize();
    }

    /**
     * <p>Returns the name displayed for the category.</p>
     *
     * @param category based category.
     * @return the text of the label to be displayed.
     */
    public String categoryName(@NonNull KCCategory category) {
        // The category name is used as-is. Override to rename categories in the interface.
        return category.getName();
    }

    // </editor-fold>

    /**
     * <p>Builds the marketing carousel view of the catalog.</p>
     *
     * @param activity current active activity.
     * @return the view, or null if there is no carousel with slides.
     */
    @Nullable
    public View marketingViewForCatalog(@NonNull KSRootActivity activity) {
        String sourceUrl = marketingCarouselViewSourceUrlForCatalog();
        if (sourceUrl != null) {
            // Takes the first stored carousel whose "mSourceUrl" field equals the configured URL.
            // The field is named as a string, so renaming the model field breaks this lookup
            // without a compile error.
            KCCarousel carousel = (KCCarousel) com.evdarix.lib.mlkc.utilities.Utils.getRealmInstance()
                    .where(KCCarousel.class).equalTo("mSourceUrl", sourceUrl).findFirst();
            // A view is built only for a stored carousel with at least one slide. A missing
            // carousel, a null slide list or an empty one all return null, so callers must handle
            // a null view.
            if (carousel != null && carousel.getSlides() != null && carousel.getSlides().size() > 0) {
                return new KSMarketingCarouselView(activity, carousel);
            }
        }
        return null;
    }

    /**
     * <p>Returns the height of the marketing view of the catalog.</p>
     *
     * @param context current context.
     * @return the height in pixels, or wrap content without a carousel.
     */
    @Size
    public int marketingViewHeightForCatalog(@NonNull Context context) {
        // Returns ViewGroup.LayoutParams.WRAP_CONTENT (a negative layout constant, not a pixel
        // count) when no catalog carousel URL is configured. Otherwise the height is given in dp
        // and converted with the display density. In kiosk display mode 1 it is 350 dp on large
        // screens; in other modes it is 250 dp on large screens; small screens always get 190 dp.
        // At density 2.0, mode 1 on a large screen gives 700 px and a small screen gives 380 px.
        // The height depends only on the source URL, even when marketingViewForCatalog returns
        // null because the carousel has no slides.
        return marketingCarouselViewSourceUrlForCatalog() == null ? ViewGroup.LayoutParams.WRAP_CONTENT : kioskDisplayMode() == 1 ?
                Math.round((Utils.isLargeScreen(context) ? 350 : 190) * context.getResources().getDisplayMetrics().density) :
                Math.round((Utils.isLargeScreen(context) ? 250 : 190) * context.getResources().getDisplayMetrics().density);
    }

    /**
     * <p>Builds the marketing carousel view of a category.</p>
     *
     * @param activity current active activity.
     * @param category based category.
     * @return the view, or null if there is no carousel with slides.
     */
    @Nullable
    public View marketingViewForCategory(@NonNull KSRootActivity activity, @Nullable KCCategory category) {
        String sourceUrl = marketingCarouselViewSourceUrlForCategory(category);
        if (sourceUrl != null) {
            // Same lookup as the catalog carousel, but keyed on the category's source URL. The
            // same string field name applies.
            KCCarousel carousel = (KCCarousel) com.evdarix.lib.mlkc.utilities.Utils.getRealmInstance()
                    .where(KCCarousel.class).equalTo("mSourceUrl", sourceUrl).findFirst();
            if (carousel != null && carousel.getSlides() != null && carousel.getSlides().size() > 0) {
                return new KSMarketingCarouselView(activity, carousel);
            }
        }
        return null;
    }

    /**
     * <p>Returns the height of the marketing view of a category.</p>
     *
     * @param context    current context.
     * @param kcCategory currently chosen category.
     * @return the height in pixels, or wrap content without a carousel.
     */
    @Size
    public int marketingViewHeightForCategory(@NonNull Context context, @Nullable KCCategory kcCategory) {
        // Same rule as the catalog height, keyed on the category's carousel URL. No URL gives
        // WRAP_CONTENT. Otherwise it is 350 dp (mode 1) or 250 dp (other modes) on large screens,
        // and 190 dp on small screens, each multiplied by the display density.
        return marketingCarouselViewSourceUrlForCategory(kcCategory) == null ? ViewGroup.LayoutParams.WRAP_CONTENT : kioskDisplayMode() == 1 ?
                Math.round((Utils.isLargeScreen(context) ? 350 : 190) * context.getResources().getDisplayMetrics().density) :
                Math.round((Utils.isLargeScreen(context) ? 250 : 190) * context.getResources().getDisplayMetrics().density);
    }

    @Nullable
    public String marketingCarouselViewSourceUrlForCatalog() {
        return null;
    }

    @Nullable
    public String marketingCarouselViewSourceUrlForCategory(@Nullable KCCategory kcCategory) {
        return null;
    }

    /**
     * Offers are off by default.
     */
    public boolean offersEnabled() {
        return false;
    }

    /**
     * Returns the publication type of the offers
     */

    @NotNull
    public MLKSOffersPublicationType offersPublicationType() {
        // The publication type picks the newspaper or magazine strings in marketingOffersItems.
        return MLKSOffersPublicationType.NEWSPAPER;
    }

    public boolean marketingViewShowedOnlyIfNotLogged() {
        return false;
    }

    @NotNull
    public boolean sortOffersAsc() {
        return true;
    }

    /**
     * Returns the marketing items of the offers, worded for the publication type
     */
    @NotNull
    public ArrayList<KSOffersMarketingItem> marketingOffersItems(final Context pContext) {
        // Chooses between the newspaper and magazine wording. Only the devices title and the eye
        // subtitle differ; the other strings are shared. Items are always returned in this order:
        // devices first, then eye.
        Boolean isNewspaper = offersPublicationType() == MLKSOffersPublicationType.NEWSPAPER;
        final ArrayList<KSOffersMarketingItem> items = new ArrayList<>();
        items.add(new KSOffersMarketingItem(
                R.drawable.ic_laptop_svg,
                pContext.getString(isNewspaper ? R.string.offers_marketingItems_devices_title : R.string.offers_marketingItems_devices_magazine_title),
                pContext.getString(R.string.offers_marketingItems_devices_subtitle)
        ));
        items.add(new KSOffersMarketingItem(
                R.drawable.ic_eye_svg,
                pContext.getString(R.string.offers_marketingItems_eye_title),
                pContext.getString(isNewspaper ? R.string.offers_marketingItems_eye_subtitle : R.string.offers_marketingItems_eye_magazine_subtitle)
        ));
        return items;
    }

    /**
     * <p>Returns the URL of the login FAQ.</p>
     *
     * @return the URL.
     */
    public String memberLoginFaqUrl() {
        return null;
    }

    // <editor-fold desc="Login"

    @ColorInt
    public int memberLoginTitleColor(@NonNull Context context) {
        return themeMainTintColor(context);
    }

    @NonNull
    public Typeface memberLoginTitleFontFace(@NonNull Context context) {
        return themeH1FontFace(context);
    }

    @Size
    public float memberLoginTitleFontSize() {
        return themeH1FontSize();
    }

    @ColorInt
    public int memberLoginTextColor() {
        return themeH3Color();
    }

    @NonNull
    public Typeface memberLoginTextFontFace(@NonNull Context context) {
        return themeH3FontFace(context);
    }

    @Size
    public float memberLoginTextFontSize(@NonNull Context context) {
        return themeH3FontSize(context);
    }

    /**
     * <p>Returns the title of the login page.</p>
     *
     * @param context current context.
     * @return the title to be displayed.
     */
    @NonNull
    public String memberLoginTitle(@NonNull Context context) {
        return context.getString(R.string.ks_account_login_form_title);
    }

    /**
     * <p>Returns the message displayed in the login page.</p>
     *
     * @param context current context.
     * @return the full text to be displayed.
     */
    @NonNull
    public String memberLoginMessage(@NonNull Context context) {
        return context.getString(R.string.ks_account_login_form_text);
    }

    /**
     * <p>Returns if the password login is enabled.</p>
     *
     * @return `true` if the password login is enabled.
     */
    public boolean loginPasswordEnabled() {
        return true;
    }

    @NonNull
    public String memberLoginEmailHint(@NonNull Context context) {
        return context.getString(R.string.ks_account_login_form_placeholder_login);
    }

    /**
     * <p>Returns the hint of the password field of the login page.</p>
     *
     * @param context current context.
     * @return the hint.
     */
    @NonNull
    public String memberLoginPasswordHint(@NonNull Context context) {
        return context.getString(R.string.ks_account_login_form_placeholder_password);
    }

    @Nullable
    public String memberForgotPasswordURL() {
        return null;
    }

    // </editor-fold>

    // <editor-fold desc="Member"

    public boolean memberLoginContactButton() {
        return false;
    }

    /**
     * <p>Returns the MID of the user database.</p>
     *
     * @return the MID, or null if there is none.
     */
    @Nullable
    public String memberUserDatabaseMID() {
        return null;
    }

    /**
     * <p>Returns if the member authentication is enabled, which needs a user database MID.</p>
     *
     * @return `true` if the authentication is enabled.
     */
    public boolean memberEnableAuthentication() {
        // Authentication follows the user database MID. Returning any non-null MID, even an empty
        // string, enables it.
        return memberUserDatabaseMID() != null;
    }

    /**
     * <p>Returns the URL of the web authentication, if any.</p>
     *
     * @return the URL.
     */
    @Nullable
    public String memberWebAuthUrl() {
        return null;
    }

    @NonNull
    public String memberWebAuthCallbackBaseUrl() {
        // The base URL for the web authentication callback. It must match what
        // memberWebAuthCallback is expected to handle.
        return "kioskapp://member/authenticate";
    }

    /**
     * No-op by default, so a callback URL is ignored unless overridden.
     */
    public void memberWebAuthCallback(@NonNull KSRootActivity activity, @NonNull KSWebViewDialogFragment loginFragment, String url) {
    }

    /**
     * <p>Returns the info of the main authenticated member at the given key path.</p>
     *
     * @param keyPath the key path of the info.
     * @return the info, or null without an authenticated member.
     */
    @Nullable
    public String memberInfoForKeyPath(@NonNull String keyPath) {
        // Reads from the main authenticated member only. Without one, null is returned and the key
        // path is not evaluated.
        KCMember member = KCMember.getMainAuthenticatedMember();
        if (member != null) {
            return KCKeyPath.getString(KCMember.getInfo(member), keyPath);
        }
        return null;
    }

    @Nullable
    public String memberConsumableInfoAdditionalText() {
        return null;
    }

    public @Nullable
    String memberExternalAccountURL() {
        return null;
    }

    public @Nullable
    String memberExternalAccountTitle(@NonNull Context context) {
        return null;
    }

    public @Nullable
    String memberExternalAccountMessage(@NonNull Context context) {
        return null;
    }

    public @Nullable
    String memberExternalAccountButtonText(@NonNull Context context) {
        return null;
    }

    @ColorInt
    public int memberExternalAccountTitleColor(@NonNull Context context) {
        return themeMainTintColor(context);
    }

    public @NonNull
    Typeface memberExternalAccountTitleFontFace(@NonNull Context context) {
        return themeH1FontFace(context);
    }

    public @Size
    float memberExternalAccountTitleFontSize() {
        return themeH1FontSize();
    }

    public @ColorInt
    int memberExternalAccountMessageTextColor() {
        return themeMainTextColor();
    }

    public @NonNull
    Typeface memberExternalAccountMessageFontFace(@NonNull Context context) {
        return themeH3FontFace(context);
    }

    public @Size
    float memberExternalAccountMessageFontSize(@NonNull Context context) {
        return themeH3FontSize(context);
    }

    public boolean memberExternalAccountButtonEnabled() {
        return true;
    }

    @Nullable
    public String memberExternalAccountManagementUrl() {
        return null;
    }

    public @Nullable
    String memberExternalAccountManagementTitle() {
        return null;
    }

    public @Nullable
    String memberExternalAccountManagementMessage() {
        return null;
    }

    public @Nullable String memberExternalAccountManagementButtonText() {
        return null;
    }

    /**
     * <p>Returns the font face of the account selection title.</p>
     *
     * @param context current context.
     * @return the font face.
     */
    @NonNull
    public Typeface memberSelectAccountTitleFontFace(@NonNull Context context) {
        return themeH1FontFace(context);
    }

    /**
     * <p>Returns the size of the text of the labels.</p>
     *
     * @return the height of the text.
     */
    @Size
    public float memberSelectAccountTitleFontSize() {
        return themeH1FontSize();
    }

    /**
     * <p>Returns the color of the account selection message.</p>
     *
     * @return the color to use in the labels.
     */
    @ColorInt
    public int memberSelectAccountMessageTextColor() {
        return themeMainTextColor();
    }

    /**
     * <p>Returns the font face of the account selection message.</p>
     *
     * @param context current context.
     * @return the font face.
     */
    @NonNull
    public Typeface memberSelectAccountMessageFontFace(@NonNull Context context) {
        return themeH3FontFace(context);
    }

    public @Size
    float memberSelectAccountMessageFontSize(@NonNull Context context) {
        return themeH3FontSize(context);
    }

    /**
     * <p>Returns the color of the account selection title.</p>
     *
     * @param context current context.
     * @return the color to be used in the labels.
     */
    @ColorInt
    public int memberSelectAccountTitleColor(@NonNull Context context) {
        return themeMainTintColor(context);
    }

    // </editor-fold>

    // <editor-fold desc="News"

    public boolean memberForceLogin() {
        return false;
    }

    /**
     * <p>Returns the news app, if any.</p>
     *
     * @return the news app.
     */
    @Nullable
    public String newsApp() {
        return null;
    }

    /**
     * <p>Returns the news URL, if any.</p>
     *
     * @return the URL.
     */
    @Nullable
    public String newsUrl() {
        return null;
    }

    /**
     * <p>Returns the news URL opened in the browser, if any.</p>
     *
     * @return the URL.
     */
    @Nullable
    public String newsUrlBrowser() {
        return null;
    }

    // </editor-fold>

    // <editor-fold desc="Rss"

    /**
     * <p>Returns if the RSS section is enabled.</p>
     *
     * @return `true` if the RSS section is enabled.
     */
    public boolean rssEnabled() {
        return false;
    }

    public boolean rssOrderByPublicationDate() {
        // RSS items are ordered by publication date by default.
        return true;
    }

    public boolean rssOpenWebView() {
        // RSS articles open in a web view by default.
        return true;
    }

    /**
     * <p>Returns if the user is subscribed.</p>
     *
     * @return `true` if the user is subscribed.
     */
    public boolean rssIsUserSubscribed() {
        return false;
    }

    /**
     * <p>Returns the subscription URL.</p>
     *
     * @return the URL.
     */
    @NonNull
    public String rssGetSubscribeUrl() {
        return "";
    }

    /**
     * <p>Returns the raw user info template.</p>
     *
     * @param data the user data.
     * @return the template.
     */
    @NonNull
    public String rssRawUserInfoTemplate(@Nullable final String data) {
        return "";
    }

    @NonNull
    public String rssHtmlHeader(KSRootActivity activity, KCFeedArticle article) {
        return "";
    }

    /**
     * No-op by default; sharing an RSS article does nothing unless overridden.
     */
    public void rssShareArticle(KSRootActivity activity, KCFeedArticle article) {}

    @Nullable
    public Runnable rssToExecuteOnRSSDisplay(@NonNull KCContext context) {
        return null;
    }

    /**
     * <p>Returns the typeface of the article sources, null for the default one.</p>
     *
     * @param context current context.
     * @return the typeface.
     */
    @Nullable
    public Typeface rssSourceTypeface(@NonNull Context context) {
        return null;
    }

    /**
     * <p>Returns the typeface of the article titles, null for the default one.</p>
     *
     * @param context current context.
     * @return the typeface.
     */
    @Nullable
    public Typeface rssTitleTypeface(@NonNull Context context) {
        return null;
    }

    /**
     * <p>Returns the bold typeface, null for the default one.</p>
     *
     * @param context current context.
     * @return the typeface.
     */
    @Nullable
    public Typeface rssBoldTypeface(@NonNull Context context) {
        return null;
    }

    /**
     * <p>Returns the regular typeface, null for the default one.</p>
     *
     * @param context current context.
     * @return the typeface.
     */
    @Nullable
    public Typeface rssRegularTypeface(@NonNull Context context) {
        return null;
    }

    /**
     * <p>Returns the light typeface, null for the default one.</p>
     *
     * @param context current context.
     * @return the typeface.
     */
    @Nullable
    public Typeface rssLightTypeface(@NonNull Context context) {
        return null;
    }

    /**
     * <p>Returns the italic typeface, null for the default one.</p>
     *
     * @param context current context.
     * @return the typeface.
     */
    @Nullable
    public Typeface rssItalicTypeface(@NonNull Context context) {
        return null;
    }

    // </editor-fold>

    // <editor-fold desc="Summary"

    /**
     * <p>Returns the color of the rubric names.</p>
     *
     * @param context current context.
     * @return the color to be used in the labels.
     */
    @ColorInt
    public int summaryRubricNameTextColor(@NonNull Context context) {
        return themeMainTintColor(context);
    }

    /**
     * <p>Returns the font face of the rubric names.</p>
     *
     * @param context current context.
     * @return the font face.
     */
    @NonNull
    public Typeface summaryRubricNameFontFace(@NonNull Context context) {
        return themeH1FontFace(context);
    }

    /**
     * <p>Returns the font size of the rubric names.</p>
     *
     * @return the font size.
     */
    @Size
    public float summaryRubricNameFontSize() {
        return themeH1FontSize();
    }

    /**
     * <p>Returns the color of the article titles.</p>
     *
     * @return the color of the text to be used.
     */
    @ColorInt
    public int summaryArticleTitleTextColor() {
        return themeH2Color();
    }

    /**
     * <p>Returns the font face of the article titles.</p>
     *
     * @param context current context.
     * @return the font face.
     */
    @NonNull
    public Typeface summaryArticleTitleFontFace(@NonNull Context context) {
        return themeH3FontFace(context);
    }

    /**
     * <p>Returns the font size of the article titles.</p>
     *
     * @return the font size.
     */
    @Size
    public float summaryArticleTitleFontSize() {
        return themeH2FontSize();
    }

    // </editor-fold>

    /**
     * get the Article Feed information
     *
     * @param article the current {@link KCFeedArticle}.
     * @return the surtitle of the article
     */
    @NonNull
    public String rssExtractArticleSurtitre(KCFeedArticle article) {
        return "";
    }

    /**
     * get the Article Feed information
     *
     * @param article the current {@link KCFeedArticle}.
     * @return the source of the article
     */
    @NonNull
    public String rssExtractArticleSource(KCFeedArticle article) {
        return "";
    }

    public @Nullable
    String ojdURL() {
        return null;
    }

    public @Nullable
    String ojdTag(KCIssueRelease release) {
        return null;
    }

    public @Nullable
    String[] supportedLanguages() {
        return null;
    }

    @NonNull
    public String rssLigatusBody(@NonNull KSRootActivity activity, KCFeedArticle article) {
        return "";
    }

    @NonNull
    public String rssLigatusHead(@NonNull KSRootActivity activity, KCFeedArticle article) {
        return "";
    }

    @NonNull
    public String rssCustomStyleTemplate() {
        // The YouTube block keeps its aspect ratio with a padding-top percentage. 591.44 / 1127.34
        // ≈ 0.5246, so the box is about 52.5% as high as it is wide, and the iframe fills it
        // absolutely. The font families are referred to by name only; nothing in this method
        // declares them.
        return new StringBuilder()
                .append(".head{background-color:white ; }")
                .append(".head:active{background-color:#f2f2f2 ; }")
                .append("figcaption {\n" +
                        "color: #000;\n" +
                        "       padding: 4px 0 4px;\n" +
                        "        line-height: 1.3;\n" +
                        "        font-size: 0.8rem;\n" +
                        "        font-weight: bold;\n" +
                        "        text-align: left;" +
                        "       margin: 0px;" +
                        "}\n")
                .append(".asset.asset-wrapper.asset-read-more-link a, a:visited {\n" +
                        "    font-weight: bold;\n" +
                        "    border-bottom: 0;\n" +
                        "}\n" +
                        "\n" +
                        ".asset.asset-read-more-link .subtitle {\n" +
                        "    font-family: 'Platform', 'Arial', 'Helvetica', sans-serif;\n" +
                        "    text-transform: uppercase;\n" +
                        "    font-weight: normal;\n" +
                        "    margin-right: 5px;\n" +
                        "    font-size: 90%;\n" +
                        "    color: #000;\n" +
                        "    padding-left: 26px;\n" +
                        "}\n" +
                        ".asset.asset-read-more-link a {\n" +
                        "    font-family: 'RssBoldFont';\n" +
                        "}\n" +
                        "\n" +
                        ".asset.asset-read-more-link .subtitle span {\n" +
                        "    display: none;\n" +
                        "}\n" +
                        "\n" +
                        ".asset.asset-read-more-link .content a, a:visited {\n" +
                        "    font-weight: bold;\n" +
                        "    border-bottom: 0;\n" +
                        "    display: block;\n" +
                        "    padding-left: 30px;\n" +
                        "}")
                .append("img, figure, iframe {\n" +
                        "    width: 100% !important;\n" +
                        "    height: auto;\n" +
                        "    margin-bottom: 10px !important;\n" +
                        "    margin-right: 0 !important;\n" +
                        "    margin-left: 0 !important;\n" +
                        "}\n" +
                        "\n" +
                        ".media-youtube-video {\n" +
                        "    position: relative;\n" +
                        "    padding-top: calc(591.44 / 1127.34 * 100%);\n" +
                        "}\n" +
                        "\n" +
                        ".media-youtube-video iframe {\n" +
                        "    position: absolute;\n" +
                        "    top: 0;\n" +
                        "    left: 0;\n" +
                        "    height: 100%;\n" +
                        "}")
                .append(".mlcontent { " +
                        "font-family: 'RssLightFont'}" +
                        "i { " +
                        "font-family: 'RssItalicFont'}" +
                        "a {text-decoration: none; border-bottom:1px dotted #000;}" +
                        "h3, strong, b { " +
                        "font-family: 'RssBoldFont'}")
                .toString();
    }

    /**
     * <p>Builds the source and date text of an RSS item.</p>
     *
     * @param activity current activity.
     * @param article  current article.
     * @return the upper-cased source, followed by the date if there is one.
     */
    @NonNull
    public String rssItemDateText(KSRootActivity activity, KCFeedArticle article) {
        // The source is read through the activity's configuration rather than this instance.
        // Whatever configuration the activity returns decides the source text.
        @SuppressWarnings("ConstantConditions")
        String source = activity.getAppConfiguration().rssExtractArticleSource(article);

        // Removing \n in source
        source = source.replace("\n", "").toUpperCase();

        // Adding a separator before date
        if (source != null && !source.isEmpty())
            source += " - ";

        // The " - " separator is added only after a non-empty source. A result is then "DAILYNEWS
        // - <date>" with both parts, just the date with an empty source, or just the source
        // (possibly empty) when the article has no publication date.
        if (article.getPublicationDate() != null)
            return source + KSDateFormatter.getInstance().formatToYesterdayOrTodayRSS(activity, article.getPublicationDate());
        else
            return source;
    }

    public String textToAddToMailSignature() {
        // Reads the static token at call time. The text changes once the token is set elsewhere.
        String firebaseToken = KSActionsUtils.FIREBASE_TOKEN;
        String textToReturn = "";
        // The token line is added only when a token is present. Otherwise the signature text is
        // empty, never null.
        if (firebaseToken != null) {
            textToReturn += String.format("Firebase Token : %s\n", firebaseToken);
        }

        return textToReturn;
    }

    /**
     * Sharing intro text
     */
    @Override
    public String sharingIntroText(@NonNull Context pContext) {
        @NonNull String text = pContext.getString(R.string.ks_sharing_mail_interesting);
        // The string is the intro text, a blank line, the store URL built from this package name,
        // and a blank line. The null Locale means no locale-specific formatting is applied. Only
        // %s is used, so the output does not depend on the device locale.
        return String.format((Locale) null, "%s\n\n%s\n\n", text, Utils.getGooglePlayStoreAppUrl(pContext.getPackageName()));
    }

}
