/*
 * Hosts the kiosk app's main screen. It connects the KC library's operation callbacks and the V4
 * repository's request callbacks to a single KSEvent stream, which debug, stats, tutorial,
 * web-auth, analytics and tracking observers consume. It also owns fragment navigation in one
 * container, where a root fragment clears the back stack and any other fragment is pushed on it,
 * and it builds the drawer and bottom menus that HomePresenter fills. Lifecycle calls are
 * forwarded to the presenter, the tracking manager, the KC context and the refresh repository.
 * Incoming intents are routed through a fixed chain of deep-link handlers. Subclasses supply the
 * app configuration that every step reads.
 */
package com.evdarix.mlks.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.evdarix.dependencyinjection.manager.KcTitleManager;
import com.evdarix.dependencyinjection.manager.KcVersionManager;
import com.evdarix.dependencyinjection.repository.remoteV4.RemoteV4Repository;
import com.evdarix.lib.mlkc.KC;
import com.evdarix.lib.mlkc.context.KCContext;
import com.evdarix.lib.mlkc.context.RequestContext;
import com.evdarix.lib.mlkc.dependencies.managers.tracking.ITrackingManager;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.model.KCMember;
import com.evdarix.lib.mlkc.model.KCTerm;
import com.evdarix.lib.mlkc.model.KCTitle;
import com.evdarix.lib.mlkc.model.KCVersion;
import com.evdarix.lib.mlkc.operations.base.KCOperation;
import com.evdarix.lib.mlkc.operations.base.KcOperationStatus;
import com.evdarix.lib.mlkc.operations.standard.KCCompileRightsOperation;
import com.evdarix.lib.mlkc.operations.standard.KCDownloadIssueReleaseOperation;
import com.evdarix.lib.mlkc.operations.standard.KCFetchRemoteCategoriesOperation;
import com.evdarix.lib.mlkc.operations.standard.KCFetchRemoteIssuesForVersionOperation;
import com.evdarix.lib.mlkc.operations.standard.KCPrepareIssueReleaseForReadingOperation;
import com.evdarix.lib.mlkc.operations.standard.KCPurchaseProductOperation;
import com.evdarix.lib.mlkc.operations.standard.KCUpdateDeviceIdFromGoogleAccountOperation;
import com.evdarix.lib.mlkc.utilities.logger.Log;
import com.evdarix.lib.mlkc.utilities.purchase.backend.googleplay.KCGooglePlayPurchaseBackend;
import com.evdarix.mlks.R;
import com.evdarix.mlks.config.KSConfiguration;
import com.evdarix.mlks.config.menu.KSMenuTypeItem;
import com.evdarix.mlks.core.events.KSEvent;
import com.evdarix.mlks.core.events.observers.KSDebugObserver;
import com.evdarix.mlks.core.events.observers.KSOJDObserver;
import com.evdarix.mlks.core.events.observers.KSStatsObserver;
import com.evdarix.mlks.core.events.observers.KSTutorialObserver;
import com.evdarix.mlks.core.events.observers.KSWebAuthObserver;
import com.evdarix.mlks.core.ui.search.KSSearchFragment;
import com.evdarix.mlks.core.utilities.NotificationPermissionUtils;
import com.evdarix.mlks.core.utilities.model.KSIssue;
import com.evdarix.mlks.core.utilities.model.KSSetting;
import com.evdarix.mlks.module.about.KSAboutFragment;
import com.evdarix.mlks.module.base.KSDialogFragment;
import com.evdarix.mlks.module.base.KSModuleInterface;
import com.evdarix.mlks.module.base.KSOnMarketingViewChangeListener;
import com.evdarix.mlks.module.base.KSWebViewDialogFragment;
import com.evdarix.mlks.module.debug.DebugActivity;
import com.evdarix.mlks.module.feed.KSFeedPagerFragment;
import com.evdarix.mlks.module.feed.article.ArticleFragment;
import com.evdarix.mlks.module.feed.articleLoader.ArticleLoaderFragment;
import com.evdarix.mlks.module.gdpr.GDPRSettingFragment;
import com.evdarix.mlks.module.home.HomeContract;
import com.evdarix.mlks.module.home.HomePresenter;
import com.evdarix.mlks.module.home.interactors.HomeDebugInteractor;
import com.evdarix.mlks.module.home.interactors.HomeMenuInteractor;
import com.evdarix.mlks.module.home.interactors.HomeUserInteractor;
import com.evdarix.mlks.module.home.models.HomeMenuItemModel;
import com.evdarix.mlks.module.home.routers.HomeLegalRouter;
import com.evdarix.mlks.module.kiosk.KSKioskFragment;
import com.evdarix.mlks.module.library.KSLibraryFragment;
import com.evdarix.mlks.module.news.KSNewsFragment;
import com.evdarix.mlks.module.offers.KsOffersFragment;
import com.evdarix.mlks.module.settings.KSSettingsFragment;
import com.evdarix.mlks.module.tutorial.TutorialsFragment;
import com.evdarix.mlks.reader.ReaderManager;
import com.evdarix.mlks.utils.DeepLinkingUtils;
import com.evdarix.mlks.utils.GlideUtils;
import com.evdarix.mlks.utils.KCUtils;
import com.evdarix.mlks.utils.KSActionsUtils;
import com.evdarix.mlks.utils.StorageUtils;
import com.evdarix.mlks.utils.Utils;
import com.evdarix.networking.v4.model.dto.base.NetworkResponseV4;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.Observer;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A subclass only has to build the configuration. onCreate registers this activity with the KC
 * context and the V4 repository, so every operation callback below arrives here for as long as the
 * activity is alive.
 */
@SuppressLint("Registered")
public abstract class KSRootActivity extends RxAppCompatActivity
        implements KCFetchRemoteCategoriesOperation.ContextListener,
        KCCompileRightsOperation.ContextListener,
        KCFetchRemoteIssuesForVersionOperation.ContextListener,
        KCUpdateDeviceIdFromGoogleAccountOperation.ContextListener,
        KCPurchaseProductOperation.ContextListener,
        KCPrepareIssueReleaseForReadingOperation.ContextListener,
        KCDownloadIssueReleaseOperation.ContextListener,
        HomeContract.View,
        HomeContract.Navigation,
        RemoteV4Repository.APIRequestListener {
    public static final String TAG = KSRootActivity.class.getName();

    public static final String SEARCH_FRAGMENT_TAG = "SEARCH_FRAGMENT_TAG";
    @Nullable
    public Toolbar toolbar;
    /**
     * This field initializer runs while the activity is being constructed, before onCreate and
     * before any subclass field initializers. The subclass implementation must therefore not rely
     * on its own fields or on a ready Context; onCreate gives the configuration its context later.
     */
    @NonNull
    public final KSConfiguration mConfiguration = createAppConfiguration();
    /**
     * onCreate passes this set to the KC config and then fills it from the catalog and category
     * carousel URLs. Being a Set, it ignores a URL that is added twice.
     */
    @NonNull
    public final Set<String> carouselSourceUrls = new HashSet<>();
    /**
     * notifyMarketingViewChange walks these listeners. Because this is a HashSet, adding the same
     * listener twice registers it once, and the call order is not defined.
     */
    @NonNull
    public final Set<KSOnMarketingViewChangeListener> marketingViewChangeListeners = new HashSet<>();
    /**
     * This is the central event bus for the activity. A PublishSubject only delivers to current
     * subscribers, so an event emitted before an observer subscribes is lost to that observer.
     * onDestroy completes the subject.
     */
    @NonNull
    public PublishSubject<KSEvent> mKSEvents = PublishSubject.create();
    /**
     * onResume resets this flag to false.
     */
    public boolean readerActivityJustFinished = false;
    /**
     * This is true between onResume and onPause.
     */
    public boolean foreground = false;
    @Nullable
    public DrawerLayout drawerLayout;
    /**
     * This stays null when the layout has no drawer_layout, and onDestroy sets it back to null.
     * Every use checks it or goes through getDrawerToggle.
     */
    @Nullable
    public ActionBarDrawerToggle drawerToggle;
    /**
     * showFragment, onBackPressed, initBottomMenu and the drawer lock methods switch its
     * visibility: it is visible for root screens and gone for pushed ones.
     */
    public BottomNavigationView bottomNavigation;
    public HomePresenter presenter;
    public ITrackingManager trackingManager;
    public AppCompatImageButton searchButton;
    /**
     * This may stay null, which setMenuItemReviewVisible tolerates.
     */
    public MenuItem reviewMenuItem;

    /**
     * This is called exactly once, from the mConfiguration field initializer, so its result is the
     * configuration for the whole life of the activity.
     */
    @NonNull
    public abstract KSConfiguration createAppConfiguration();

    @NonNull
    public KSConfiguration getAppConfiguration() {
        return mConfiguration;
    }

    @NonNull
    public KC getKC() {
        // This assumes the Application is a KSApplication; any other type fails on the cast.
        return ((KSApplication) getApplication()).getKC();
    }

    @NonNull
    public KCContext getKCContext() {
        return getKC().context();
    }

    @NonNull
    public PublishSubject<KSEvent> getKSEvents() {
        return mKSEvents;
    }

    @Nullable
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void goToAbout(boolean root) {
        // Every goTo method that builds a fragment hands it to showFragment. There, root=true
        // clears the back stack and shows the bottom bar, while root=false pushes the fragment.
        showFragment(new KSAboutFragment(), root, null);
    }

    @Override
    public void goToConsent(boolean root) {
        showFragment(new GDPRSettingFragment(), root, null);
    }

    @Override
    public void goToDebug(boolean root) {
        // The root flag is ignored here; the debug screen is always a separate activity on top of
        // this one.
        Intent debugIntent = new Intent(this, DebugActivity.class);
        startActivity(debugIntent);
    }

    @Override
    public void goToKiosk(boolean root) {
        showFragment(new KSKioskFragment(), root, null);
    }

    @Override
    public void goToLibrary(boolean root) {
        showFragment(new KSLibraryFragment(), root, null);
    }

    @Override
    public void goToLogin(boolean root) {
        // The account module decides on its own how to use root.
        Utils.displayAccountModule(this, root);
    }

    @Override
    public void goToNews(boolean root) {
        showFragment(new KSNewsFragment(), root, null);
    }

    @Override
    public void goToOffers(boolean root) {
        showFragment(new KsOffersFragment(), root, null);
    }

    @Override
    public void goToSettings(boolean root) {
        showFragment(new KSSettingsFragment(), root, null);
    }

    @Override
    public void goToTutorial(boolean root) {
        // The root flag is ignored, and nothing happens when tutorials are disabled in the
        // configuration.
        displayTutorial();
    }

    public boolean isForeground() {
        return foreground;
    }

    public boolean isReaderActivityJustFinished() {
        return readerActivityJustFinished;
    }

    @Override
    public void onDisplayFeedAsked(@NotNull String feedId) {
        // The three onDisplay methods only forward to the presenter, which decides which goTo
        // navigation method to call back.
        presenter.onDisplayFeedAsked(feedId);
    }

    @Override
    public void onDisplayMenuAsked(@NotNull KSMenuTypeItem menuTypeItem) {
        presenter.onNavigationMenuAsked(menuTypeItem);
    }

    @Override
    public void onDisplayNewsAsked() {
        presenter.onDisplayNewsAsked();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance, so that the home button opens the drawer while
        // its indicator is enabled. Anything it does not handle falls through to the default
        // handling.
        return (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routing the up arrow through onBackPressed makes it close the drawer, show the exit
        // dialog or pop the back stack exactly as the system back key does.
        onBackPressed();

        return true;
    }

    @Override
    public void openUrl(boolean root, @NonNull String url) {
        // The root flag is ignored; the URL opens in whichever external app handles ACTION_VIEW.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void pushFragmentToBackStack(Fragment fragment) {
        // This always pushes, with no back stack name, so repeated calls stack one entry each.
        showFragment(fragment, false, null);
    }

    public void removeOnMarketingViewChangeListener(@NonNull KSOnMarketingViewChangeListener onMarketingViewChangeListener) {
        marketingViewChangeListeners.remove(onMarketingViewChangeListener);
    }

    public void setDefaultModuleAsRootFragment() {
        presenter.onDisplayHomeAsked();
    }

    public void setRootFragment(Fragment fragment) {
        // This clears the whole back stack before showing the fragment; see showFragment.
        showFragment(fragment, true, null);
    }

    public final void showFragment(Fragment fragment, Boolean isRoot, @Nullable String backstackState) {
        // Only module fragments can be shown, because the title step below needs
        // KSModuleInterface. Any other fragment is dropped silently and the screen does not
        // change.
        if (!(fragment instanceof KSModuleInterface)) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // On a large screen, and only if the configuration allows it, a dialog-capable module
        // opens as a dialog over the current content. In that case the back stack, the toolbar and
        // the bottom bar stay untouched.
        if (fragment instanceof KSDialogFragment && Utils.isLargeScreen(this) && getAppConfiguration().enabledDialogForTablet()) {
            KSDialogFragment dialogFragment = (KSDialogFragment) fragment;
            dialogFragment.show(fragmentManager, "fragment_alert");
        } else {
            // The toolbar menu is cleared before every in-container navigation, so that the
            // incoming fragment starts from an empty menu.
            Toolbar toolbar = findViewById(R.id.toolbar);
            Menu menu = toolbar.getMenu();
            menu.clear();
            if (isRoot) {
                bottomNavigation.setVisibility(View.VISIBLE);
                // Popping with a null name and INCLUSIVE empties the entire back stack. The
                // ROOT_FRAGMENT_TAG tag is what getCurrentFragment looks up when the stack is
                // empty.
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentManager.beginTransaction()
                        .setReorderingAllowed(false)
                        .replace(R.id.app_main_container, fragment, "ROOT_FRAGMENT_TAG")
                        .commit();
            } else {
                bottomNavigation.setVisibility(View.GONE);
                // When a name is given, the earlier entry with that name, and everything above it,
                // is popped first. For example, with stack [A, ArticleFragment, B], pushing a new
                // article named ArticleFragment pops back to [A] and then adds the new one, giving
                // [A, ArticleFragment], so at most one such entry remains.
                if (backstackState != null) {
                    fragmentManager.popBackStackImmediate(backstackState, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                fragmentManager.beginTransaction()
                        .setReorderingAllowed(false)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.app_main_container, fragment)
                        .addToBackStack(backstackState)
                        .commit();
            }

            // A root screen shows the app logo. A pushed screen shows a text title instead, which
            // it gets from the module.
            if (isRoot) {
                setToolbarLogo();
            } else {
                setToolbarTitle();
                setTitle(((KSModuleInterface) fragment).getTitle(this));
            }
        }
    }

    /**
     * @return true if the exit confirmation dialog was shown
     */
    public final boolean confirmExitIfRoot() {
        FragmentManager fm = getSupportFragmentManager();

        // An empty back stack means the root screen is showing, so back would leave the app. In
        // that case the exit dialog is shown instead, and the caller must skip its own back
        // handling.
        if (fm.getBackStackEntryCount() < 1) {
            KSRootActivity activity = this;
            // Only the OK button finishes the activity. Cancel leaves everything as it was.
            showMessage(R.string.home_exit_dialog_title, R.string.home_exit_dialog_description,
                    R.string.home_exit_dialog_ok_button, (dialog, which) -> activity.onExitConfirmed(dialog, which),
                    R.string.home_exit_dialog_cancel_button, KSRootActivity::onExitCancelled);
            return true;
        }

        return false;
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    public static void onExitCancelled(DialogInterface dialog, int which) {
        // NOTHING TO DO
    }

    public void closeKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The InputMethodManager is null-checked before use, and the window token of the given
            // view identifies the window whose keyboard is hidden.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void contextDidFailCompilingRights(@NonNull KCCompileRightsOperation operation) {
        // ignored
    }

    @Override
    public void contextDidFailToDownloadIssueRelease(@NonNull KCDownloadIssueReleaseOperation operation,
                                                     @Nullable KCIssue issue,
                                                     @Nullable KCIssueRelease release,
                                                     @NonNull RequestContext context) {
        // The failure event is emitted first, with the release that may be null, whatever the
        // error code turns out to be.
        Map<String, Object> extra = new HashMap<>();
        extra.put("release", release);
        mKSEvents.onNext(new KSEvent(KSEvent.Event.CORE_FAIL_DOWNLOAD, extra));
        // Each of the three recognised error codes picks its own message. Any other code, or a
        // missing error, shows nothing beyond the event.
        if (operation.getResultError() != null) {
            switch (operation.getResultError().code) {
                case -42303:
                    Toast.makeText(this, getString(R.string.ks_core_popup_max_download_for_issue_text), Toast.LENGTH_LONG).show();
                    break;
                case 42:
                    Toast.makeText(this, getString(R.string.ks_core_toast_no_free_space), Toast.LENGTH_LONG).show();
                    break;
                case 43:
                    DrawerLayout drawerLayout = this.drawerLayout;
                    // A Snackbar needs a parent view. With no drawer layout the message is
                    // skipped.
                    if (drawerLayout != null) {
                        Snackbar snackbar = Snackbar.make(drawerLayout, R.string.ks_core_error_external_storage_not_mounted, Snackbar.LENGTH_LONG);
                        int snackbarCustomBackgroundColor = getAppConfiguration().snackbarCustomBackgroundColor(getApplicationContext());
                        // A configured color of -1 means the default Snackbar background is kept.
                        if (snackbarCustomBackgroundColor != -1) {
                            snackbar.getView().setBackgroundColor(snackbarCustomBackgroundColor);
                        }
                        snackbar.show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void contextDidFailToFetchRemoteCategories(@NonNull KCFetchRemoteCategoriesOperation operation) {
        // ignored
    }

    @Override
    public void contextDidFailToFetchRemoteIssuesForVersion(@NonNull KCFetchRemoteIssuesForVersionOperation operation) {
        Log.i(TAG, "fail: KCFetchRemoteIssuesForVersionOperation");
    }

    @Override
    public void contextDidFailToPrepareForReadingIssueRelease(@NonNull KCPrepareIssueReleaseForReadingOperation operation,
                                                              @Nullable KCIssue issue,
                                                              @Nullable KCIssueRelease release,
                                                              @NonNull RequestContext context) {
        // The user is asked to delete the release only when it records a content path and that
        // file cannot be read. A null release or a null path is ignored.
        if (release != null) {
            String contentPath = release.getContentPath();
            if (contentPath != null) {
                File relFile = new File(contentPath);
                if (!relFile.canRead()) {
                    StorageUtils.askUserToDeleteReleaseFromDB(this, release);
                }
            }
        }
    }

    @Override
    public void contextDidFailToPurchaseProduct(@NonNull KCPurchaseProductOperation operation,
                                                int statusCode,
                                                @NonNull RequestContext context) {
        // Each status code from 0 to 3 shows its own toast, and any other value only logs a
        // warning. The failure event below is sent in every case.
        switch (statusCode) {
            case 0:
                Toast.makeText(this, R.string.ks_core_popup_purchase_success, Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(this, R.string.ks_core_popup_purchase_failure, Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(this, R.string.ks_core_popup_purchase_already, Toast.LENGTH_LONG).show();
                break;
            case 3:
                Toast.makeText(this, R.string.ks_core_popup_purchase_not_found, Toast.LENGTH_LONG).show();
                break;
            default:
                Log.w(TAG, "Unknow purchase statusCode");
        }

        // The issue id wins over the term id. When neither is set, no event is emitted. findFirst
        // returns null if no row matches, so the event extra may hold null.
        if (operation.getIssueObjectId() != null) {
            KCIssue currentIssue = com.evdarix.lib.mlkc.utilities.Utils.getRealmInstance().where(KCIssue.class).equalTo("objectId", operation.getIssueObjectId()).findFirst();
            Map<String, Object> extra = new HashMap<>(1);
            extra.put("issue", currentIssue);
            mKSEvents.onNext(new KSEvent(KSEvent.Event.CORE_FAIL_PURCHASE_ISSUE, extra));
        } else if (operation.getTermObjectId() != null) {
            KCTerm currentTerm = com.evdarix.lib.mlkc.utilities.Utils.getRealmInstance().where(KCTerm.class).equalTo("objectId", operation.getTermObjectId()).findFirst();
            Map<String, Object> extra = new HashMap<>(1);
            extra.put("term", currentTerm);
            mKSEvents.onNext(new KSEvent(KSEvent.Event.CORE_FAIL_PURCHASE_TERM, extra));
        }
    }

    @Override
    public void contextDidFailToUpdateDeviceIdFromGoogleAccount(@NonNull KCUpdateDeviceIdFromGoogleAccountOperation operation) {
        // The dialog uses the single OK button from the two-string showMessage overload.
        showMessage(mConfiguration.kioskTitle(this), getString(R.string.ks_purchases_device_google_account_not_synchronized));
    }

    @Override
    public void contextDidFinishCompilingRights(@NonNull KCCompileRightsOperation operation) {
        // Finishing the rights compilation is one of three triggers for the auto-download; the
        // others are the issue-list fetch and the V4 compiled-rights request.
        autoDownloadLastIssues();
    }

    @Override
    public void contextDidFinishDownloadingIssueRelease(@NonNull KCDownloadIssueReleaseOperation operation,
                                                        @Nullable KCIssue issue,
                                                        @Nullable KCIssueRelease release,
                                                        @NonNull RequestContext context) {
        // The download-finished event is emitted even when the release is null.
        Map<String, Object> extra = new HashMap<>(1);
        extra.put("release", release);
        mKSEvents.onNext(new KSEvent(KSEvent.Event.CORE_FINISH_DOWNLOAD, extra));
    }

    @Override
    public void contextDidFinishFetchingRemoteCategories(@NonNull KCFetchRemoteCategoriesOperation operation) {
        // ignored
    }

    @Override
    public void contextDidFinishFetchingRemoteIssuesForVersion(@NonNull KCFetchRemoteIssuesForVersionOperation operation) {
        Log.i(TAG, "finish: KCFetchRemoteIssuesForVersionOperation");
        autoDownloadLastIssues();
    }

    @Override
    public void contextDidFinishPreparingForReadingIssueRelease(@NonNull KCPrepareIssueReleaseForReadingOperation operation,
                                                                @Nullable KCIssue issue,
                                                                @Nullable KCIssueRelease release,
                                                                @NonNull RequestContext context,
                                                                @Nullable ImageView issueCoverImageView) {
        // The reader opens only when both objects exist and the release has a content path. Every
        // other case is logged and dropped without any event.
        if (release != null && issue != null) {
            if (release.getContentPath() == null) {
                Log.e(TAG, "Unable to open PDFReader because release content path is null.");
                return;
            }

            Map<String, Object> extra = new HashMap<>(1);
            extra.put("release", release);
            // CORE_PRESENT_READER is emitted before the reader opens, so observers see it first.
            mKSEvents.onNext(new KSEvent(KSEvent.Event.CORE_PRESENT_READER, extra));

            ReaderManager.Companion.openReader(
                    mConfiguration,
                    this,
                    issue,
                    release,
                    mKSEvents,
                    issueCoverImageView,
                    context
            );
        } else {
            Log.e(TAG, "Unable to open PDFReader because release or issue is null.");
        }
    }

    @Override
    public void contextDidFinishPurchasingProduct(@NonNull KCPurchaseProductOperation operation,
                                                  int statusCode,
                                                  @NonNull RequestContext context) {
        if (operation.getIssueObjectId() != null) {
            KCIssue currentIssue = com.evdarix.lib.mlkc.utilities.Utils.getRealmInstance().where(KCIssue.class).equalTo("objectId", operation.getIssueObjectId()).findFirst();
            Map<String, Object> extra = new HashMap<>(1);
            extra.put("issue", currentIssue);
            mKSEvents.onNext(new KSEvent(KSEvent.Event.CORE_FINISH_PURCHASE_ISSUE, extra));

        } else if (operation.getTermObjectId() != null) {
            KCTerm currentTerm = com.evdarix.lib.mlkc.utilities.Utils.getRealmInstance().where(KCTerm.class).equalTo("objectId", operation.getTermObjectId()).findFirst();
            Map<String, Object> extra = new HashMap<>(1);
            extra.put("term", currentTerm);
            mKSEvents.onNext(new KSEvent(KSEvent.Event.CORE_FINISH_PURCHASE_TERM, extra));
        }
    }

    @Override
    public void contextDidFinishUpdatingDeviceIdFromGoogleAccount(@NonNull KCUpdateDeviceIdFromGoogleAccountOperation operation) {
        showMessage(
                mConfiguration.kioskTitle(this),
                getString(R.string.ks_purchases_device_google_account_synchronized)
                        .replace("%s", operation.getResponse() != null ? operation.getResponse().accountName : ""));
    }

    @Override
    public void contextDidPauseDownloadingIssueRelease(@NonNull KCDownloadIssueReleaseOperation operation,
                                                       @Nullable KCIssue issue,
                                                       @Nullable KCIssueRelease release,
                                                       @NonNull RequestContext context) {
        Map<String, Object> extra = new HashMap<>(1);
        extra.put("release", release);
        mKSEvents.onNext(new KSEvent(KSEvent.Event.CORE_PAUSE_DOWNLOAD, extra));
    }

    @Override
    public void contextDidProgressDownloadingIssueRelease(@NonNull KCDownloadIssueReleaseOperation operation,
                                                          @Nullable KCIssue issue,
                                                          @Nullable KCIssueRelease release,
                                                          long bytesDownloaded,
                                                          long totalBytes,
                                                          @NonNull RequestContext context) {
        // ignored
    }

    @Override
    public void contextWillStartCompilingRights(@NonNull KCCompileRightsOperation operation) {
        // ignored
    }

    @Override
    public void contextWillStartDownloadingIssueRelease(@NonNull KCDownloadIssueReleaseOperation operation,
                                                        @Nullable KCIssue issue,
                                                        @Nullable KCIssueRelease release,
                                                        @NonNull RequestContext context) {
        // The isAutoDownload flag is true only when the request's trigger source equals 3. The
        // request context travels with the event so that observers can inspect it.
        Map<String, Object> extra = new HashMap<>(3);
        extra.put("release", release);
        extra.put("isAutoDownload", context.getTriggerSource() == 3);
        extra.put("requestCtx", context);
        mKSEvents.onNext(new KSEvent(KSEvent.Event.CORE_START_DOWNLOAD, extra));

        Log.i(TAG, "start: KCDowloadIssueReleaseOperation");

        if ((issue != null) && (!issue.getIsAddIn())) {
            // an issue is been downloaded, check if it is addin we need to download

            boolean autoDownloadsAddins = KSSetting.getBoolean(getKCContext(), "AUTO_DOWNLOAD_ADDINS_TITLE", false);

            if (autoDownloadsAddins) {
                // Each add-in is first swapped for the variant that KSIssue picks as most
                // relevant, and only then queued. The final argument is the same true flag that
                // autoDownloadLastIssues passes.
                List<KCIssue> addins = KCIssue.getAddIns(issue);
                for (KCIssue addin : addins) {
                    addin = KSIssue.getMostRelevantAddin(getKCContext(), addin);

                    KSActionsUtils.downloadIssueIfNeeded(this, addin, true);
                }
            }
        }
    }

    @Override
    public void contextWillStartFetchingRemoteCategories(@NonNull KCFetchRemoteCategoriesOperation operation) {
        // ignored
    }

    @Override
    public void contextWillStartFetchingRemoteIssuesForVersion(@NonNull KCFetchRemoteIssuesForVersionOperation operation) {
        Log.i(TAG, "start: KCFetchRemoteIssuesForVersionOperation");
    }

    @Override
    public void contextWillStartPreparingForReadingIssueRelease(@NonNull KCPrepareIssueReleaseForReadingOperation operation,
                                                                @Nullable KCIssue issue,
                                                                @Nullable KCIssueRelease release,
                                                                @NonNull RequestContext context) {
        // ignored
    }

    @Override
    public void contextWillStartPurchasingProduct(@NonNull KCPurchaseProductOperation operation,
                                                  @NonNull RequestContext context) {
        if (operation.getIssueObjectId() != null) {
            KCIssue currentIssue = com.evdarix.lib.mlkc.utilities.Utils.getRealmInstance().where(KCIssue.class).equalTo("objectId", operation.getIssueObjectId()).findFirst();
            Map<String, Object> extra = new HashMap<>(2);
            extra.put("issue", currentIssue);
            extra.put("requestCtx", context);
            mKSEvents.onNext(new KSEvent(KSEvent.Event.CORE_START_PURCHASE_ISSUE, extra));
        } else if (operation.getTermObjectId() != null) {
            KCTerm currentTerm = com.evdarix.lib.mlkc.utilities.Utils.getRealmInstance().where(KCTerm.class).equalTo("objectId", operation.getTermObjectId()).findFirst();
            Map<String, Object> extra = new HashMap<>(2);
            extra.put("term", currentTerm);
            extra.put("requestCtx", context);
            mKSEvents.onNext(new KSEvent(KSEvent.Event.CORE_START_PURCHASE_TERM, extra));
        }
    }

    @Override
    public void contextWillStartUpdatingDeviceIdFromGoogleAccount(@NonNull KCUpdateDeviceIdFromGoogleAccountOperation operation) {
        // ignored
    }

    public void displayTutorial() {
        // When tutorials are disabled, neither the TUTO_OPEN event nor the fragment happens.
        if (mConfiguration.tutorialEnabled()) {
            mKSEvents.onNext(new KSEvent(KSEvent.Event.TUTO_OPEN, null));
            // The tutorial is added over android.R.id.content, above the main container and the
            // toolbar, with a back stack entry so that back removes it. commitAllowingStateLoss
            // avoids an exception if this runs after the state has been saved, at the cost of
            // losing the transaction on restore.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new TutorialsFragment(), null)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    public void addOnMarketingViewChangeListener(@NonNull KSOnMarketingViewChangeListener onMarketingViewChangeListener) {
        marketingViewChangeListeners.add(onMarketingViewChangeListener);
    }

    public void notifyMarketingViewChange() {
        // Listeners are called synchronously on the caller's thread.
        for (KSOnMarketingViewChangeListener listener : marketingViewChangeListeners) {
            listener.onMarketingViewChange();
        }
    }

    @Override
    public void goToArticle(boolean root, @NotNull String articleId) {
        // Both article routes use the class's simple name as the back stack name. Through
        // showFragment, a new article pops any earlier article entry, so articles replace one
        // another instead of piling up.
        String title = ArticleFragment.class.getSimpleName();

        ArticleFragment articleFragment = ArticleFragment.Companion.newInstance(articleId);
        articleFragment.triggerLigatus();
        showFragment(articleFragment, root, title);
    }

    @Override
    public void goToArticleWithLoading(boolean root, @NotNull String articleId) {
        // The loader variant takes the same back stack name as ArticleFragment, so it replaces an
        // open article and is replaced by one in turn.
        String title = ArticleFragment.class.getSimpleName();

        ArticleLoaderFragment articleLoaderFragment = ArticleLoaderFragment.Companion.newInstance(articleId);
        showFragment(articleLoaderFragment, root, title);
    }

    @Override
    public void goToFeeds(boolean root) {
        showFragment(new KSFeedPagerFragment(), root, null);
    }

    @Override
    public void onBackPressed() {
        // The language is re-applied to the base context on every back press, before any
        // navigation takes place.
        Utils.setLanguage(getBaseContext(), mConfiguration.supportedLanguages());
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer takes the back press for itself, and the back stack is left unchanged.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // The default back handling runs only when the exit dialog was not shown, that is,
            // when there is a back stack entry to pop.
            if (!confirmExitIfRoot()) {
                super.onBackPressed();
            }

            getCurrentFragment();
            // After any back press that did not just close the drawer, the bottom bar is made
            // visible again.
            bottomNavigation.setVisibility(View.VISIBLE);

            // This is read after the pop, so once the last pushed screen is gone the logo replaces
            // the title.
            if (getSupportFragmentManager().getBackStackEntryCount() < 1) {
                setToolbarLogo();
            }
        }
        mKSEvents.onNext(new KSEvent(KSEvent.Event.APP_ON_BACK_PRESSED, null));
    }

    @Nullable
    public KSModuleInterface getCurrentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // With pushed entries, the visible fragment is the one in the container. With none, only
        // the fragment tagged as root counts. The method returns null when that fragment is
        // missing or is not a module.
        int backStackCount = fragmentManager.getBackStackEntryCount();
        if (backStackCount > 0) {
            Fragment fragment = fragmentManager.findFragmentById(R.id.app_main_container);
            if (fragment instanceof KSModuleInterface) {
                return (KSModuleInterface) fragment;
            }
        } else {
            Fragment fragment = fragmentManager.findFragmentByTag("ROOT_FRAGMENT_TAG");
            if (fragment != null && fragment instanceof KSModuleInterface) {
                return (KSModuleInterface) fragment;
            }
        }

        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // KC sees the result first, so that purchase and account flows it started can complete.
        getKC().context().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This activity is removed from the shared listener list in onDestroy. Without that, the
        // singleton would keep the destroyed activity alive.
        RemoteV4Repository.INSTANCE.getListeners().add(this);

        // The notification permission is requested only on Android 13 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            NotificationPermissionUtils.Companion.requestPermission(this);
        }

        Utils.setLanguage(getBaseContext(), mConfiguration.supportedLanguages());

        // Init KC
        KCContext kcContext = getKC().context();
        mConfiguration.setContext(getApplicationContext());
        String purchasePublicKey = mConfiguration.licensePublicKey();
        // A purchase backend is installed only when the license key is non-empty. Otherwise
        // purchases have no backend, and only an error is logged.
        if (purchasePublicKey != null && purchasePublicKey.length() > 0) {
            kcContext.setPurchaseBackend(
                    new KCGooglePlayPurchaseBackend(
                            kcContext,
                            this,
                            purchasePublicKey
                    )
            );
        } else {
            Log.e(TAG, "Application license public key is missing. Can't initialize purchase backend.");
        }
        // The getter hands KC this activity for as long as KC keeps the getter.
        kcContext.setCurrentActivityGetter(new KCContext.CurrentActivityGetter() {
            @Override
            @Nullable
            public Activity getCurrentActivity() {
                return KSRootActivity.this;
            }
        });
        // The set is passed in here while it is still empty; the URLs are added into the same set
        // just below.
        KCUtils.loadConfig(
                kcContext,
                KCUtils.fromKSConfigAndSp(kcContext, getApplicationContext(), mConfiguration)
                        .withCarouselSourceUrls(carouselSourceUrls)
        );
        // KC is told that the root activity exists and then registers it for callbacks, both
        // before any events or observers are set up.
        kcContext.onRootActivityCreate(this);
        kcContext.addListener(this);

        // Carousel URLs and event observers are set up on every creation, since an instance
        // recreated from saved state has a new subject without observers and an empty URL set.
        if (mConfiguration.marketingCarouselViewSourceUrlForCatalog() != null) {
            carouselSourceUrls.add(mConfiguration.marketingCarouselViewSourceUrlForCatalog());
        }

        if (mConfiguration.marketingCarouselViewSourceUrlForCategory(null) != null) {
            carouselSourceUrls.add(mConfiguration.marketingCarouselViewSourceUrlForCategory(null));
        }

        if (mConfiguration.memberWebAuthUrl() != null) {
            // The web-auth observer is subscribed only when a member web-auth URL is configured.
            mKSEvents.subscribe(new KSWebAuthObserver(this));
        }

        mKSEvents.subscribe(new KSDebugObserver());
        mKSEvents.subscribe(new KSOJDObserver(this));
        mKSEvents.subscribe(new KSStatsObserver(this));
        mKSEvents.subscribe(new KSTutorialObserver(this));

        // The analytics observer comes from the configuration and may be null, so analytics needs
        // both the flag and a non-null observer.
        if (mConfiguration.enableAnalytics()) {
            Observer<KSEvent> raasObserver = mConfiguration.analyticsTaggingPlan(this);
            if (raasObserver != null) {
                mKSEvents.subscribe(raasObserver);
            }
        }

        // The layout must be set before the findViewById calls that follow, because every view
        // below comes from it.
        setContentView(R.layout.activity_kiosk);
        getWindow().setStatusBarColor(mConfiguration.themeStatusBarColor(getApplicationContext()));
        bottomNavigation = findViewById(R.id.home_bottom_navigation_menu);

        this.toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setBackgroundColor(mConfiguration.navigationTintColor(getApplicationContext()));
            toolbar.setTitleTextColor(mConfiguration.navigationTintColorComplement());
            setSupportActionBar(toolbar);
        }
        // This relies on the toolbar having been made the action bar just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AppBarLayout appBarLayout = findViewById(R.id.appbar_layout);
        appBarLayout.setElevation(0f);

        // The search button is added only when title or article search is enabled. It sits at the
        // end of the toolbar and pushes the search fragment on top of whatever is showing.
        if (mConfiguration.searchTitleEnabled() || mConfiguration.searchArticleEnabled()) {
            searchButton = new AppCompatImageButton(getApplicationContext(), null, R.attr.toolbarNavigationButtonStyle);
            searchButton.setImageResource(R.drawable.ic_search_white);
            searchButton.setColorFilter(mConfiguration.navigationTintColorComplement(), PorterDuff.Mode.SRC_IN);
            searchButton.setPadding(0, 0, (int) getResources().getDimension(R.dimen.search_button_padding_right), 0);
            toolbar.addView(searchButton, new Toolbar.LayoutParams(Gravity.END));
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pushFragment(new KSSearchFragment());
                }
            });
        }
        drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout != null) {
            // The toggle listens to the drawer and animates the home icon. syncState then aligns
            // the icon with the current open or closed state, and the back-arrow indicator it
            // shows when disabled is tinted with the configured complement color.
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.ks_navigation_drawer_open, R.string.ks_navigation_drawer_close);

            drawerLayout.addDrawerListener(drawerToggle);
            drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                    // ignored
                }

                @Override
                public void onDrawerOpened(@NonNull View drawerView) {
                    // The keyboard is hidden whenever the drawer fully opens or closes, so that it
                    // does not cover the menu.
                    closeKeyboard(drawerView);
                    mKSEvents.onNext(new KSEvent(KSEvent.Event.KIOSK_OPEN_DRAWER, null));
                }

                @Override
                public void onDrawerClosed(@NonNull View drawerView) {
                    closeKeyboard(drawerView);
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                    // ignored
                }
            });
            drawerToggle.syncState();
            Drawable menuIcon = Utils.getDrawable(this, R.drawable.ic_arrow_back, mConfiguration.navigationTintColorComplement());
            drawerToggle.setHomeAsUpIndicator(menuIcon);
        }

        // The navigation icon is tinted and made fully opaque (alpha 255) to match the toolbar's
        // complement color.
        Drawable toolbarNavigationIcon = toolbar.getNavigationIcon();
        if (toolbarNavigationIcon != null) {
            toolbarNavigationIcon.setColorFilter(mConfiguration.navigationTintColorComplement(), PorterDuff.Mode.SRC_IN);
            toolbarNavigationIcon.setAlpha(255);
        }

        NavigationView navigationView = findViewById(R.id.nav_view_left);
        // A single enabled state maps to the configured color, so enabled menu items all use that
        // one text color.
        navigationView.setItemTextColor(new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_enabled}
                },
                new int[]{mConfiguration.menuItemTextColor()})
        );
        // The hamburger shows only when the back stack is empty. Any pushed entry switches the
        // toggle to its up arrow, which onSupportNavigateUp turns into a back press.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
                getDrawerToggle(KSRootActivity.this).setDrawerIndicatorEnabled(backStackCount == 0);
            }
        });

        // The tracking manager comes from the application's dependency container and receives
        // every lifecycle call below.
        trackingManager = ((KSApplication) getApplication()).mDependencies.getTrackingManager();

        HomeMenuInteractor menuInteractor = new HomeMenuInteractor(mConfiguration);
        HomeUserInteractor userInteractor = new HomeUserInteractor(mConfiguration, getApplicationContext(), kcContext);
        HomeDebugInteractor debugInteractor = new HomeDebugInteractor(kcContext);
        HomeLegalRouter homeLegalRouter = new HomeLegalRouter(this, mConfiguration.getLegalConfiguration());
        // The presenter gets this activity as both its view and its navigation. onViewCreated is
        // where it calls back initDrawerMenu, initBottomMenu and the goTo methods.
        presenter = new HomePresenter(this, menuInteractor, userInteractor, debugInteractor, this, homeLegalRouter);
        presenter.onViewCreated();

        // When login is forced and no member is authenticated, the login screen is shown as root
        // and the launch intent's deep link is not handled.
        if (mConfiguration.memberForceLogin()) {
            if (KCMember.getMainAuthenticatedMember() == null) {
                goToLogin(true);
            } else {
                handleDeeplinkIntent(getIntent());
            }
        } else {
            handleDeeplinkIntent(getIntent());
        }
        // Tracking gets the event stream mapped to plain objects, so it sees only events emitted
        // from here on.
        trackingManager.onCreate(this, getKSEvents().map(KSRootActivity::toEventObject));

        // APP_CREATE is emitted last, after every observer has subscribed, so that they all
        // receive it.
        mKSEvents.onNext(new KSEvent(KSEvent.Event.APP_CREATE, null));
        recordAppLaunch();
    }

    /**
     * This is an identity mapping that lets the stream be typed as Object for the tracking
     * manager.
     */
    public static Object toEventObject(KSEvent ksEvent) throws Exception {
        return ksEvent;
    }

    public final void handleDeeplinkIntent(@NonNull Intent intent) {
        // The handlers run in order, and the first one that claims the intent stops the chain:
        // Firebase dynamic links, then the intent's data URI, then the EXTRA_DEEP_LINK extra, and
        // finally the shortcut extra.
        if (mConfiguration.getFirebaseDLConfiguration().FirebaseDLShouldHandleIntent(this, intent)) {
            Log.d(TAG, "deepLinkCheck: firebase dynamic deeplink");
        } else if (handleAppDeeplink(intent)) {
            Log.d(TAG, "deepLinkCheck: app deeplink");
        } else if (!handleExtraDeeplink(intent)) {
            // Only an ACTION_VIEW intent whose shortcut extra equals EXTRA_SHORTCUT_MY_EDITIONS
            // opens the library, shown as the root screen.
            if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW) &&
                    intent.getStringExtra("EXTRA_SHORTCUT_SCREEN") != null && intent.getStringExtra("EXTRA_SHORTCUT_SCREEN").equals("EXTRA_SHORTCUT_MY_EDITIONS")) {
                Log.d(TAG, "deepLinkCheck: my edition");
                setRootFragment(KSLibraryFragment.newInstance(0));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown mirrors onCreate: the repository and KC listeners are removed and KC is told
        // the root activity is gone.
        RemoteV4Repository.INSTANCE.getListeners().remove(this);
        trackingManager.onDestroy(this);

        KC kc = getKC();
        kc.context().removeListener(this);
        kc.context().onRootActivityDestroy();
        // Completing the subject ends every subscription, so later onNext calls reach no one.
        mKSEvents.onComplete();
        drawerToggle = null;
        presenter.onViewDestroyed();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Tracking sees the new intent before the deep-link chain acts on it.
        trackingManager.onNewIntent(this, intent);
        handleDeeplinkIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        trackingManager.onPause(this);
        // The flag is cleared before APP_PAUSE is emitted, so observers already see the activity
        // as in the background.
        foreground = false;
        mKSEvents.onNext(new KSEvent(KSEvent.Event.APP_PAUSE, null));
        presenter.onViewPaused();
    }

    @Override
    public void onRequestChangeListener(@NotNull KCOperation operation, @NotNull KcOperationStatus status, @Nullable NetworkResponseV4<?> networkResponseV4, @Nullable Throwable throwable) {
        // After compiled rights are retrieved, latest issues are auto-downloaded unless raw rights
        // are enabled in the configuration.
        if (operation == KCOperation.RETRIEVE_COMPILED_RIGHTS && status == KcOperationStatus.SUCCEEDED) {
            boolean kioskEnableRawRights = mConfiguration.kioskEnableRawRights();
            if (!kioskEnableRawRights) {
                autoDownloadLastIssues();
            }
        }
        // The member's login and logout reach the observers and the tracking services.
        if (operation == KCOperation.AUTHENTICATE_MEMBER && status == KcOperationStatus.SUCCEEDED) {
            Map<String, Object> extra = new HashMap<>(1);
            extra.put("member", KCMember.getMainAuthenticatedMember());
            mKSEvents.onNext(new KSEvent(KSEvent.Event.CORE_FINISH_LOGIN, extra));
        } else if (operation == KCOperation.AUTHENTICATE_MEMBER && status == KcOperationStatus.FAILED) {
            mKSEvents.onNext(new KSEvent(KSEvent.Event.CORE_FAIL_LOGIN, null));
        } else if (operation == KCOperation.LOGOUT_MEMBER && status == KcOperationStatus.SUCCEEDED) {
            mKSEvents.onNext(new KSEvent(KSEvent.Event.CORE_FINISH_LOGOUT, null));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        getKC().context().onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This assumes the application context is a KSApplication; onStop checks that type before
        // its own cast.
        KSApplication ksApplication = (KSApplication) getApplicationContext();
        ksApplication.mDependencies.getRefreshRepository().start();
        trackingManager.onResume(this);
        foreground = true;
        // The setting defaults to true, so the first resume ever emits APP_FIRST_START and then
        // stores false. Later resumes skip it.
        if (KSSetting.getBoolean(getKCContext(), "IS_FIRST_LAUNCH", true)) {
            mKSEvents.onNext(new KSEvent(KSEvent.Event.APP_FIRST_START, null));
            KSSetting.setBoolean(this, "IS_FIRST_LAUNCH", false);
        }
        mKSEvents.onNext(new KSEvent(KSEvent.Event.APP_RESUME, null));
        // The flag is cleared after the resume events, so their observers can still read its value
        // from before the resume.
        readerActivityJustFinished = false;
        presenter.onViewResumed();
    }

    @Override
    public void onStart() {
        super.onStart();
        trackingManager.onStart(this);
        // Going offline only shows a toast; start-up continues normally.
        if (!Utils.isConnected(this)) {
            Toast.makeText(this, getString(R.string.ks_core_popup_no_network_connection_text), Toast.LENGTH_LONG).show();
        }
        mKSEvents.onNext(new KSEvent(KSEvent.Event.APP_START, null));
        presenter.onViewStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        // This stops the refresh repository that onResume started.
        if (getApplicationContext() instanceof KSApplication) {
            ((KSApplication) getApplicationContext()).getDependencies().getRefreshRepository().stop();
        }
        trackingManager.onStop(this);
        // Pending Glide image loads are cancelled once the activity is no longer visible.
        GlideUtils.cancelAllRequest();
        mKSEvents.onNext(new KSEvent(KSEvent.Event.APP_STOP, null));
        presenter.onViewStopped();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The framework's memory-trim level is passed on so that Glide can shrink its caches to
        // match.
        Glide.get(this).trimMemory(level);
    }

    @Override
    public void openApp(boolean root, @NonNull String url) {
        // The url argument is used as a package name. An installed app is launched directly;
        // otherwise its store page opens, first through a market: URI and then, if that throws,
        // through the web page.
        Intent appInfo = getPackageManager().getLaunchIntentForPackage(url);

        if (appInfo != null) {
            startActivity(appInfo);
        } else {
            try {
                startActivity(
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + url))
                );
            } catch (Exception e) {
                startActivity(
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + url))
                );
            }
        }
    }

    @Override
    public void openUrlInApp(boolean root, int titleRes, @NonNull String url) {
        // The title resource is resolved here. The web view fragment goes through showFragment, so
        // on tablets it can show as a dialog.
        showFragment(KSWebViewDialogFragment.newInstance(url, getResources().getString(titleRes)), root, null);
    }

    public final void autoDownloadLastIssues() {
        KCContext kcContext = getKCContext();
        // The titles come from the title manager, filtered by whether the auto-download title
        // picker setting is shown.
        List<KCTitle> titles = KcTitleManager.INSTANCE.getTitlesForAutoDownload(kcContext, mConfiguration.settingsShowAutoDownloadLastIssueTitlePicker());

        for (KCTitle title : titles) {
            // With lazy loading, a title is skipped when its user version is missing or its
            // catalog is stale. Without lazy loading, every title goes straight to the last-issue
            // check.
            if (mConfiguration.kioskEnableLazyLoading()) {
                KCVersion userVersion = KcVersionManager.INSTANCE.getUserVersion(this, title);

                if (userVersion == null) {
                    Log.e(TAG, "autoDownloadIfNeeded() : Can't check last fetchTime. Skipping...");
                    continue;
                }

                long now = new Date().getTime();
                long lastCatalogFetchAge = now - KCVersion.getLastFetchTime(getKCContext(), userVersion);

                // Staleness is measured in milliseconds against twice the refresh interval. With
                // an interval of 600000, the limit is 1200000, so a catalog fetched 1500000 ms ago
                // is skipped and logged as 1500s.
                if (now - KCVersion.getLastFetchTime(getKCContext(), userVersion) > mConfiguration.kioskAutoRefreshTimeInterval() * 2L) {
                    Log.v(TAG, "autoDownloadIfNeeded() : " + userVersion.getName() + "(" + userVersion.getMid() + "). Catalog is expired : " + lastCatalogFetchAge / 1000 + "s");
                    continue;
                }
            }

            // Only the single latest issue per title is considered, and a title with none is
            // skipped.
            KCIssue lastIssue = KSIssue.getLastIssue(this, title);

            if (lastIssue != null) {
                KSActionsUtils.downloadIssueIfNeeded(this, lastIssue, true);
            }
        }
    }

    public void pushFragment(Fragment fragment) {
        pushFragment(fragment, null);
    }

    public final boolean handleAppDeeplink(@NonNull Intent intent) {
        // The result is false when the intent carries no data URI; otherwise it is whatever the
        // parser reports.
        boolean res = false;
        Uri data = intent.getData();

        if (data != null) {
            String uriString = data.toString();
            res = DeepLinkingUtils.parseDeeplink(this, uriString);
        }

        return res;
    }

    public final boolean handleExtraDeeplink(@NonNull Intent intent) {
        // The extra must be present and non-null for parsing to happen; otherwise the result is
        // false.
        if (intent.hasExtra("EXTRA_DEEP_LINK")) {
            String deeplink = intent.getStringExtra("EXTRA_DEEP_LINK");
            if (deeplink != null) {
                return DeepLinkingUtils.parseDeeplink(this, deeplink);
            }
        }

        return false;
    }

    @Override
    public void selectBottomMenuItem(int index) {
        // An index outside the menu's range is ignored instead of throwing.
        if (index >= 0 && index < bottomNavigation.getMenu().size()) {
            bottomNavigation.getMenu().getItem(index).setChecked(true);
        }
    }

    public void setMenuItemReviewVisible(boolean visible) {
        if (reviewMenuItem != null) {
            reviewMenuItem.setVisible(visible);
        }
    }

    public void setToolbarLogo() {
        Drawable drawable = mConfiguration.appLogoImage(this);

        // The logo is applied only when there is an action bar and a configured image. The image
        // must be a BitmapDrawable, since it is cast to one.
        if (getSupportActionBar() != null && drawable != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            Bitmap logo = ((BitmapDrawable) drawable).getBitmap();

            int maxHeight = getResources().getDimensionPixelOffset(R.dimen.logo_height);

            // The logo is scaled to the logo_height dimension while keeping its aspect ratio. A
            // 400x100 logo with a 56 px height gives scale 0.56 and width 224.
            float scale = (maxHeight * 1.0f) / logo.getHeight();
            float width = logo.getWidth() * 1.0f * scale;

            Bitmap bitmapResized = Bitmap.createScaledBitmap(logo, (int) width, maxHeight, true);
            Drawable drawableResized = new BitmapDrawable(getResources(), bitmapResized);

            getSupportActionBar().setIcon(drawableResized);
        }
    }

    public void setToolbarTitle() {
        if (getSupportActionBar() != null) {
            // The text title is turned back on and the logo icon is removed, which undoes
            // setToolbarLogo.
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setIcon(0);
        }
    }

    @Override
    public void share(@NonNull String url) {
        // The chooser receives the URL as plain text.
        ShareCompat.IntentBuilder.from(this)
                .setType("text/plain")
                .setText(url)
                .startChooser();
    }

    public void showMessage(String title,
                            String message,
                            String positiveLabel,
                            DialogInterface.OnClickListener positiveListener,
                            String negativeLabel,
                            DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(positiveLabel, positiveListener);
        // The negative button is added only when it has a listener, so a null listener gives a
        // single-button dialog.
        if (negativeListener != null) {
            dialogBuilder.setNegativeButton(negativeLabel, negativeListener);
        }

        int themeMainTextColor = mConfiguration.themeMainTextColor();
        // The color is set after show(), because getButton returns the button only once the dialog
        // has been shown.
        dialogBuilder.show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeMainTextColor);
    }

    public void unlockNavigationDrawer() {
        bottomNavigation.setVisibility(View.VISIBLE);
        // This unlocks the drawer and shows the bottom bar again, reversing lockNavigationDrawer.
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    public final void recordAppLaunch() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // A missing count reads as 0, so the first launch stores and reports 1. apply writes in
        // the background, and the event carries the new count right away.
        int nLaunch = preferences.getInt("SP_APP_N_LAUNCH", 0) + 1;
        preferences
                .edit()
                .putInt("SP_APP_N_LAUNCH", nLaunch)
                .apply();

        Map<String, Object> extra = new HashMap<>(1);
        extra.put("nbLaunch", nLaunch);
        mKSEvents.onNext(new KSEvent(KSEvent.Event.APP_N_LAUNCH, extra));
    }

    @Override
    public void goToFeeds(boolean root, String defaultFeedId) {
        // The feed pager opens on the given feed id; the no-argument goToFeeds uses the default
        // constructor instead.
        KSFeedPagerFragment feedPagerFragment = KSFeedPagerFragment.Companion.newInstance(defaultFeedId);
        showFragment(feedPagerFragment, root, null);
    }

    public void lockNavigationDrawer() {
        bottomNavigation.setVisibility(View.GONE);
        // The drawer is locked closed and the bottom bar hidden, for screens that should not offer
        // navigation.
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public void pushFragment(Fragment fragment, @Nullable String backstackState) {
        // When no module fragment is current, the pushed fragment becomes the root screen instead
        // of a back stack entry.
        showFragment(fragment, getCurrentFragment() == null, backstackState);
    }

    public void showMessage(String title,
                            String message,
                            DialogInterface.OnClickListener positiveListener,
                            DialogInterface.OnClickListener negativeListener) {
        // The buttons use the platform's OK and Cancel labels.
        showMessage(title, message, getString(android.R.string.ok), positiveListener, getString(android.R.string.cancel), negativeListener);
    }

    public void showMessage(String title, String message) {
        // This gives a one-button dialog whose OK only dismisses it.
        showMessage(title, message, KSRootActivity::dismissDialog, null);
    }

    public void showMessage(int titleId, int messageId, DialogInterface.OnClickListener positiveListener) {
        showMessage(getString(titleId), getString(messageId), positiveListener, null);
    }

    public void showMessage(int titleId,
                            int messageId,
                            int positiveMessageId,
                            DialogInterface.OnClickListener positiveListener,
                            int negativeMessageId,
                            DialogInterface.OnClickListener negativeListener) {
        showMessage(getString(titleId), getString(messageId), getString(positiveMessageId), positiveListener, getString(negativeMessageId), negativeListener);
    }

    public void showMessage(int titleId,
                            int messageId,
                            DialogInterface.OnClickListener positiveListener,
                            DialogInterface.OnClickListener negativeListener) {
        showMessage(getString(titleId), getString(messageId), positiveListener, negativeListener);
    }

    public void showMessage(int titleId, int messageId) {
        showMessage(getString(titleId), getString(messageId));
    }

    /**
     * This returns null whenever the field is null, as described on drawerToggle.
     */
    public static ActionBarDrawerToggle getDrawerToggle(KSRootActivity ksRootActivity) {
        return ksRootActivity.drawerToggle;
    }

    /**
     * The presenter handles the navigation and the drawer then closes. Returning false leaves the
     * click unconsumed, so the menu's normal handling still runs.
     */
    private boolean handleDrawerMenuItemClick(HomeMenuItemModel menuItem, DrawerLayout drawerLayout, MenuItem item) {
        this.presenter.onNavigationMenuClicked(menuItem);
        drawerLayout.closeDrawer(GravityCompat.START);
        return false;
    }

    private boolean handleBottomMenuItemClick(HomeMenuItemModel menuItem, MenuItem item) {
        this.presenter.onNavigationMenuClicked(menuItem);
        // Returning true consumes the click. That happens only for items that are not selectable,
        // so only selectable items go on to the menu's normal handling.
        return !menuItem.isSelectable();
    }

    @Override
    public void initBottomMenu(List<HomeMenuItemModel> shortMenuItemsList) {
        // An empty list hides the bottom bar entirely. Items are appended in list order, each
        // bound to its own model through the lambda.
        if (shortMenuItemsList.isEmpty()) {
            bottomNavigation.setVisibility(View.GONE);
        } else {
            bottomNavigation.setVisibility(View.VISIBLE);

            for (HomeMenuItemModel menuItem : shortMenuItemsList) {
                MenuItem item = bottomNavigation.getMenu().add(menuItem.getTitleResId());
                item.setIcon(menuItem.getIconResId());

                item.setOnMenuItemClickListener(clickedItem -> handleBottomMenuItemClick(menuItem, clickedItem));
            }
        }
    }

    /**
     * This is used as the default positive listener, and it only closes the dialog.
     */
    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void initDrawerMenu(List<HomeMenuItemModel> menuItemsList) {
        NavigationView navigationView = findViewById(R.id.nav_view_left);
        Menu menu = navigationView.getMenu();

        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);

        // Group dividers draw a line between consecutive groups, which is how separators become
        // visible.
        MenuCompat.setGroupDividerEnabled(menu, true);

        int group = 0;

        for (HomeMenuItemModel menuItem : menuItemsList) {
            // A separator adds no item; it only moves the following items into the next group. For
            // example, [A, SEPARATOR, B, C] puts A in group 0 and B and C in group 1.
            if (menuItem.getType() == KSMenuTypeItem.SEPARATOR) {
                group += 1;
                continue;
            }

            // Every item gets id 0 and order 0, so items keep their insertion order and clicks are
            // told apart by each item's own listener, not by id.
            MenuItem item = menu.add(group, 0, 0, menuItem.getTitleResId());

            item.setIcon(menuItem.getIconResId());

            item.setOnMenuItemClickListener(clickedItem -> handleDrawerMenuItemClick(menuItem, drawerLayout, clickedItem));
        }
    }
}
