package com.evdarix.mlks.module.home

import com.evdarix.mlks.config.menu.KSMenuTypeItem
import com.evdarix.mlks.module.abstracts.BaseContract
import com.evdarix.mlks.module.home.models.HomeMenuItemModel

/**
 * The Home triad: the root activity is both its view and its navigation, HomePresenter its
 * presenter, HomeLegalRouter the way to the legal pages. Each root flag tells whether the screen
 * becomes the root (shown from the bottom menu) or is pushed on the back stack.
 */
interface HomeContract {

    interface View : BaseContract.View {
        fun initBottomMenu(shortMenuItemsList: List<HomeMenuItemModel>)
        fun initDrawerMenu(menuItemsList: List<HomeMenuItemModel>)
        fun selectBottomMenuItem(index: Int)
        fun onDisplayFeedAsked(feedId: String)
        fun onDisplayMenuAsked(menuTypeItem: KSMenuTypeItem)
        fun onDisplayNewsAsked()
    }

    interface Navigation {
        fun goToAbout(root: Boolean)
        fun goToConsent(root: Boolean)
        fun goToDebug(root: Boolean)
        fun goToKiosk(root: Boolean)
        fun goToLibrary(root: Boolean)
        fun goToLogin(root: Boolean)
        fun goToNews(root: Boolean)
        fun goToOffers(root: Boolean)
        fun goToSettings(root: Boolean)
        fun goToTutorial(root: Boolean)
        fun goToFeeds(root: Boolean)
        fun goToFeeds(root: Boolean, defaultFeedId: String)
        fun goToArticle(root: Boolean, articleId: String)
        fun goToArticleWithLoading(root: Boolean, articleId: String)
        fun openUrl(root: Boolean, url: String)
        fun openApp(root: Boolean, url: String)
        fun openUrlInApp(root: Boolean, titleRes: Int, url: String)
        fun share(url: String)
    }

    interface LegalRouter {
        fun goToLegalNotice(fromBottomMenu: Boolean)
        fun goToPrivacyPolicy(fromBottomMenu: Boolean)
        fun goToTermsOfSale(fromBottomMenu: Boolean)
        fun goToTermsOfUse(fromBottomMenu: Boolean)
    }

    interface Presenter : BaseContract.Presenter {
        fun onDisplayFeedAsked(selectedId: String)
        fun onDisplayNewsAsked()
        fun onNavigationMenuAsked(menuItemType: KSMenuTypeItem)
        fun onNavigationMenuClicked(menuItemModel: HomeMenuItemModel)
        fun onDisplayHomeAsked()
    }
}
