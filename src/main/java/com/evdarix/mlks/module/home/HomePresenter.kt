package com.evdarix.mlks.module.home

import com.evdarix.lib.mlkc.utilities.logger.Log
import com.evdarix.mlks.config.menu.KSMenuTypeItem
import com.evdarix.mlks.module.abstracts.BasePresenter
import com.evdarix.mlks.module.home.interactors.HomeDebugInteractor
import com.evdarix.mlks.module.home.interactors.HomeMenuInteractor
import com.evdarix.mlks.module.home.interactors.HomeUserInteractor
import com.evdarix.mlks.module.home.models.HomeMenuItemModel
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Home presenters extends BasePresenter & implements the Home contract's requests for the Home Triad
 * @see BasePresenter the base presenter for reference
 * @see HomeContract the contract for the Home Triad
 * @constructor instantiates the presenter for the Home view
 * @param view the interface of the Home view
 * @param menuInteractor the interactor for the Home menus
 * @param userInteractor the interactor for the user related requests
 * @param debugInteractor the interactor for the debug requests
 * @param homeNavigation the navigation of the Home module
 * @param legalRouter the router to the legal pages
 * @function onNavigationMenuClicked override the base implementation to call the corresponding navigation request
 * @function onDisplayHomeAsked implements the Home contract's onDisplayHomeAsked
 * @function onDisplayNewsAsked implements the Home contract's onDisplayNewsAsked
 */
class HomePresenter(
        view: HomeContract.View,
        val menuInteractor: HomeMenuInteractor,
        val userInteractor: HomeUserInteractor,
        val debugInteractor: HomeDebugInteractor,
        val homeNavigation: HomeContract.Navigation,
        val legalRouter: HomeContract.LegalRouter
) : BasePresenter<HomeContract.View>(view),
        HomeContract.Presenter {

    /*********************
     * LIFECYCLE : override
     **********************/

    override fun onViewCreated() {
        // initMenus must run before onDisplayHomeAsked, which reads the lateinit menus and would
        // otherwise throw UninitializedPropertyAccessException.
        super.onViewCreated()
        initMenus()
        onDisplayHomeAsked()
    }

    /*********************
     * METHODS
     **********************/

    private fun initMenus() {
        mBottomMenu = menuInteractor.getBottomMenu()
        mView.initBottomMenu(mBottomMenu)
        mDrawerMenu = menuInteractor.getDrawerMenu()
        mView.initDrawerMenu(mDrawerMenu)
    }

    /**
     * Displays the feeds for the given selected id.
     *
     * @param selectedId the id of the selected feed.
     */
    override fun onDisplayFeedAsked(selectedId: String) {
        // The nav bar flag depends only on whether any bottom item is FEEDS, not on selectedId.
        val shouldBeDisplayedInNavBar = mBottomMenu.firstOrNull { bottomMenuItem -> bottomMenuItem.type == KSMenuTypeItem.FEEDS } != null
        homeNavigation.goToFeeds(shouldBeDisplayedInNavBar, selectedId)
    }

    /**
     * Displays the news menu item, or the home one if there is none.
     */
    override fun onDisplayNewsAsked() {
        // Find the news menu item
        val news = menuInteractor.getNewsItem(mBottomMenu, mDrawerMenu)
        // Process it if found
        if (news != null) {
            onNavigationMenuClicked(news)
        }
        // Default to Home
        else {
            onDisplayHomeAsked()
        }
    }

    override fun onNavigationMenuAsked(menuItemType: KSMenuTypeItem) {

        // The bottom menu takes precedence; the drawer is searched only when the type is absent
        // from the bottom bar (index -1).
        val selectedMenuItemBottomMenuIndex = mBottomMenu.indexOfFirst { it.type == menuItemType }
        val menuItem = if (selectedMenuItemBottomMenuIndex < 0) mDrawerMenu.firstOrNull { it.type == menuItemType } else mBottomMenu[selectedMenuItemBottomMenuIndex]

        if (menuItem != null) {
            onNavigationMenuClicked(menuItem)
            // Only bottom bar entries have an index to highlight, and non-selectable ones are
            // navigated to without changing the selection.
            if (selectedMenuItemBottomMenuIndex >= 0 && menuItem.isSelectable) {
                mView.selectBottomMenuItem(selectedMenuItemBottomMenuIndex)
            }
        } else {
            Log.d(TAG, "onNavigationMenuAsked: menu not found for type $menuItemType")
        }
    }

    override fun onNavigationMenuClicked(menuItemModel: HomeMenuItemModel) {

        // Uses equals, so an item taken from the drawer gives false unless an equal item is also
        // in the bottom menu.
        val shouldBeDisplayedInNavBar = mBottomMenu.contains(menuItemModel)

        when (menuItemModel.type) {
            KSMenuTypeItem.NEWS -> homeNavigation.goToNews(shouldBeDisplayedInNavBar)
            KSMenuTypeItem.KIOSK -> homeNavigation.goToKiosk(shouldBeDisplayedInNavBar)
            KSMenuTypeItem.FEEDS -> homeNavigation.goToFeeds(shouldBeDisplayedInNavBar)
            KSMenuTypeItem.LIBRARY -> homeNavigation.goToLibrary(shouldBeDisplayedInNavBar)
            KSMenuTypeItem.LOGIN -> login()
            KSMenuTypeItem.LOGIN_GOOGLE -> loginWithGoogle()
            KSMenuTypeItem.OFFERS -> homeNavigation.goToOffers(shouldBeDisplayedInNavBar)
            KSMenuTypeItem.PURCHASES -> restorePurchases()
            KSMenuTypeItem.SETTINGS -> homeNavigation.goToSettings(shouldBeDisplayedInNavBar)
            KSMenuTypeItem.CONSENT -> homeNavigation.goToConsent(shouldBeDisplayedInNavBar)
            // SHARING, APP, URL and URL_IN_APP items must carry extra; a null extra throws
            // NullPointerException here. Types not listed fall through to the else branch and do
            // nothing.
            KSMenuTypeItem.SHARING -> homeNavigation.share(menuItemModel.extra!!)
            KSMenuTypeItem.TUTORIAL -> homeNavigation.goToTutorial(shouldBeDisplayedInNavBar)
            KSMenuTypeItem.APP -> homeNavigation.openApp(shouldBeDisplayedInNavBar, menuItemModel.extra!!)
            KSMenuTypeItem.URL -> homeNavigation.openUrl(shouldBeDisplayedInNavBar, menuItemModel.extra!!)
            KSMenuTypeItem.URL_IN_APP -> homeNavigation.openUrlInApp(shouldBeDisplayedInNavBar, menuItemModel.titleResId, menuItemModel.extra!!)
            KSMenuTypeItem.ABOUT -> homeNavigation.goToAbout(shouldBeDisplayedInNavBar)
            KSMenuTypeItem.LEGAL_NOTICE -> legalRouter.goToLegalNotice(shouldBeDisplayedInNavBar)
            KSMenuTypeItem.PRIVACY_POLICY -> legalRouter.goToPrivacyPolicy(shouldBeDisplayedInNavBar)
            KSMenuTypeItem.TERMS_OF_SALE -> legalRouter.goToTermsOfSale(shouldBeDisplayedInNavBar)
            KSMenuTypeItem.TERMS_OF_USE -> legalRouter.goToTermsOfUse(shouldBeDisplayedInNavBar)
            KSMenuTypeItem.DEBUG -> homeNavigation.goToDebug(shouldBeDisplayedInNavBar)
            KSMenuTypeItem.DEBUG_DELETE_LAST_ISSUE -> deleteLastIssueOfDebug()
            else -> Unit
        }
    }

    override fun onDisplayHomeAsked() {
        val home = menuInteractor.getHomeItem(mBottomMenu, mDrawerMenu)
        onNavigationMenuClicked(home)
    }

    fun deleteLastIssueOfDebug() {
        // Work runs on the io scheduler with no observeOn, so both callbacks run off the main
        // thread and only log. The disposable is kept in disposables so it is tied to the
        // presenter.
        val disposable: Disposable = debugInteractor.deleteLastIssueDebug()
                .subscribeOn(Schedulers.io())
                .subscribe({
                    Log.d(TAG, "deleteLastIssueOfDebug: completed")
                }, { error ->
                    Log.d(TAG, "deleteLastIssueOfDebug: error: ${error.message}")
                })
        disposables.add(disposable)
    }

    fun restorePurchases() {
        val disposable: Disposable = userInteractor.restorePurchases()
                .subscribeOn(Schedulers.io())
                .subscribe({
                    Log.d(TAG, "restorePurchases: completed")
                }, { error ->
                    Log.d(TAG, "restorePurchases: error: ${error.message}")
                })
        disposables.add(disposable)
    }

    fun loginWithGoogle() {
        val disposable: Disposable = userInteractor.loginWithGoogle()
                .subscribeOn(Schedulers.io())
                .subscribe({
                    Log.d(TAG, "loginWithGoogle: completed")
                }, { error ->
                    Log.d(TAG, "loginWithGoogle: error: ${error.message}")
                })
        disposables.add(disposable)
    }

    fun login() {
        // Same bottom bar check as onDisplayFeedAsked, here for the LOGIN type.
        val shouldBeDisplayedInNavBar = mBottomMenu.firstOrNull { bottomMenuItem -> bottomMenuItem.type == KSMenuTypeItem.LOGIN } != null
        homeNavigation.goToLogin(shouldBeDisplayedInNavBar)
    }

    /*********************
     * FIELD
     **********************/

    lateinit var mBottomMenu : List<HomeMenuItemModel>
    /**
     * Both menus are assigned only in initMenus, so any navigation call before onViewCreated
     * throws.
     */
    lateinit var mDrawerMenu : List<HomeMenuItemModel>
}
