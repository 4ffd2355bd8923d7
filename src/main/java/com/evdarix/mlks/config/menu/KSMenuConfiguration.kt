/*
 * Builds the two home menus as fixed lists of items and gives the default title and icon for each
 * item type. The bottom menu is built when the object is created. The drawer menu is built on
 * first access, when it reads the news, sharing and legal values from the configuration.
 * Subclasses can override either list or either default through the open members.
 */
package com.evdarix.mlks.config.menu

import com.evdarix.mlks.R
import com.evdarix.mlks.config.KSConfiguration

/**
 * The home menus. The bottom bar holds the kiosk (the root screen, as the first item) and the
 * library; the drawer lists every screen, each with the URL or text it needs from the
 * configuration. HomeMenuInteractor drops the items the configuration disables (a missing extra
 * disables a link).
 */
open class KSMenuConfiguration(val configuration: KSConfiguration) {

    /**
     * Indexes 0 and 1 set the order of the two items.
     */
    open val mBottomMenu: List<KSMenuItem> = listOf(
        KSMenuItem(KSMenuTypeItem.KIOSK, 0),
        KSMenuItem(KSMenuTypeItem.LIBRARY, 1)
    )

    /**
     * lazy reads the configuration only once, on first access. Configuration values that change
     * later are not picked up. If mContext is null at that moment, the sharing extra stays null.
     */
    open val mDrawerMenu: List<KSMenuItem> by lazy {
        val legal = configuration.getLegalConfiguration()
        // Indexes run from 0 to 18 in display order. The separators at 5 and 11 split the drawer
        // into three groups: content screens, account and settings, then sharing, help and legal
        // pages.
        listOf(
            KSMenuItem(KSMenuTypeItem.KIOSK, 0),
            KSMenuItem(KSMenuTypeItem.LIBRARY, 1),
            KSMenuItem(KSMenuTypeItem.FEEDS, 2),
            KSMenuItem(KSMenuTypeItem.NEWS, 3, extra = configuration.newsUrl()),
            KSMenuItem(KSMenuTypeItem.OFFERS, 4),
            KSMenuItem(KSMenuTypeItem.SEPARATOR, 5),
            KSMenuItem(KSMenuTypeItem.LOGIN, 6),
            KSMenuItem(KSMenuTypeItem.LOGIN_GOOGLE, 7),
            KSMenuItem(KSMenuTypeItem.PURCHASES, 8),
            KSMenuItem(KSMenuTypeItem.SETTINGS, 9),
            KSMenuItem(KSMenuTypeItem.CONSENT, 10),
            KSMenuItem(KSMenuTypeItem.SEPARATOR, 11),
            KSMenuItem(KSMenuTypeItem.SHARING, 12, extra = configuration.mContext?.let { configuration.sharingIntroText(it) }),
            KSMenuItem(KSMenuTypeItem.TUTORIAL, 13),
            KSMenuItem(KSMenuTypeItem.ABOUT, 14),
            KSMenuItem(KSMenuTypeItem.LEGAL_NOTICE, 15, extra = legal.legalNoticeUrl()),
            KSMenuItem(KSMenuTypeItem.PRIVACY_POLICY, 16, extra = legal.privacyPolicyUrl()),
            KSMenuItem(KSMenuTypeItem.TERMS_OF_SALE, 17, extra = legal.termsOfSaleUrl()),
            KSMenuItem(KSMenuTypeItem.TERMS_OF_USE, 18, extra = legal.termsOfUseUrl())
        )
    }

    /**
     * The when has no else branch, so every KSMenuTypeItem constant must appear here. Adding a
     * constant to the enum makes this function fail to compile until the constant gets a title.
     */
    open fun getDefaultTitle(item: KSMenuItem): Int = when (item.type) {
        KSMenuTypeItem.NEWS -> R.string.home_menu_news
        KSMenuTypeItem.KIOSK -> R.string.home_menu_kiosk
        KSMenuTypeItem.FEEDS -> R.string.home_menu_feeds
        KSMenuTypeItem.LIBRARY -> R.string.home_menu_library
        KSMenuTypeItem.LOGIN -> R.string.home_menu_login
        KSMenuTypeItem.LOGIN_GOOGLE -> R.string.home_menu_login_google
        KSMenuTypeItem.OFFERS -> R.string.home_menu_offers
        KSMenuTypeItem.PURCHASES -> R.string.home_menu_purchases
        KSMenuTypeItem.SETTINGS -> R.string.home_menu_settings
        KSMenuTypeItem.CONSENT -> R.string.home_menu_consent
        KSMenuTypeItem.SHARING -> R.string.home_menu_sharing
        KSMenuTypeItem.TUTORIAL -> R.string.home_menu_tutorial
        KSMenuTypeItem.APP -> R.string.home_menu_app
        KSMenuTypeItem.URL -> R.string.home_menu_url
        KSMenuTypeItem.URL_IN_APP -> R.string.home_menu_url_in_app
        KSMenuTypeItem.ABOUT -> R.string.home_menu_about
        KSMenuTypeItem.LEGAL_NOTICE -> R.string.home_menu_legal_notice
        KSMenuTypeItem.PRIVACY_POLICY -> R.string.home_menu_privacy_policy
        KSMenuTypeItem.TERMS_OF_SALE -> R.string.home_menu_terms_of_sale
        KSMenuTypeItem.TERMS_OF_USE -> R.string.home_menu_terms_of_use
        KSMenuTypeItem.DEBUG -> R.string.home_menu_debug
        KSMenuTypeItem.DEBUG_DELETE_LAST_ISSUE -> R.string.home_menu_debug_delete_last_issue
        // A separator has no title, so it returns 0 instead of a string resource.
        KSMenuTypeItem.SEPARATOR -> 0
    }

    /**
     * Related types share an icon: news uses the feeds icon, and both logins and purchases use the
     * account icon.
     */
    open fun getDefaultIcon(item: KSMenuItem): Int = when (item.type) {
        KSMenuTypeItem.KIOSK -> R.drawable.ic_menu_kiosk
        KSMenuTypeItem.LIBRARY -> R.drawable.ic_menu_library
        KSMenuTypeItem.FEEDS, KSMenuTypeItem.NEWS -> R.drawable.ic_menu_feeds
        KSMenuTypeItem.OFFERS -> R.drawable.ic_menu_offers
        KSMenuTypeItem.LOGIN, KSMenuTypeItem.LOGIN_GOOGLE, KSMenuTypeItem.PURCHASES -> R.drawable.ic_menu_account
        KSMenuTypeItem.SETTINGS, KSMenuTypeItem.CONSENT, KSMenuTypeItem.DEBUG, KSMenuTypeItem.DEBUG_DELETE_LAST_ISSUE -> R.drawable.ic_menu_settings
        // A separator has no icon.
        KSMenuTypeItem.SEPARATOR -> 0
        else -> R.drawable.ic_menu_info
    }
}
