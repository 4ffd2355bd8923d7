package com.evdarix.mlks.module.home.interactors

import com.evdarix.mlks.config.KSConfiguration
import com.evdarix.mlks.config.menu.KSMenuItem
import com.evdarix.mlks.config.menu.KSMenuTypeItem
import com.evdarix.mlks.module.abstracts.BaseContract
import com.evdarix.mlks.module.home.models.HomeMenuItemModel

class HomeMenuInteractor(val configuration: KSConfiguration) : BaseContract.Interactor
{
    /**
     * Get the bottom menu items
     */
    fun getBottomMenu(): List<HomeMenuItemModel>
    {
        return getMenu(configuration.menu.mBottomMenu)
    }

    /**
     * Get the drawer menu items
     */
    fun getDrawerMenu(): List<HomeMenuItemModel>
    {
        return getMenu(configuration.menu.mDrawerMenu)
    }

    /**
     * Get home item
     */
    fun getHomeItem(bottomMenu : List<HomeMenuItemModel>, drawerMenu : List<HomeMenuItemModel>) : HomeMenuItemModel
    {
        // The bottom menu takes precedence. If both lists are empty, first() throws
        // NoSuchElementException.
        return if (bottomMenu.isNotEmpty())
        {
            bottomMenu.first()
        }
        else
        {
            drawerMenu.first()
        }
    }

    /**
     * get Menu Items from KSMenu
     */
    fun getMenu(menuItems: List<KSMenuItem>): List<HomeMenuItemModel>
    {
        // Disabled items are dropped before sorting. sortedBy is stable, so items with equal index
        // keep their configured order. A missing title or icon falls back to the menu defaults.
        return menuItems
            .filter { menuItem -> isEnabled(menuItem) }
            .sortedBy { menuItem -> menuItem.index }
            .map { menuItem ->
                HomeMenuItemModel(
                    menuItem.type,
                    menuItem.titleResId ?: configuration.menu.getDefaultTitle(menuItem),
                    menuItem.iconResId ?: configuration.menu.getDefaultIcon(menuItem),
                    menuItem.extra,
                    isSelectable(menuItem)
                )
            }
    }

    fun isSelectable(menuItem: KSMenuItem): Boolean
    {
        // APP and URL items are never selectable, whatever their own isSelectable flag says.
        return menuItem.isSelectable && menuItem.type !in arrayOf(KSMenuTypeItem.APP, KSMenuTypeItem.URL)
    }

    /**
     * Get the menu item that includes News or Feeds (if any)
     */
    fun getNewsItem(bottomMenu: List<HomeMenuItemModel>, drawerMenu: List<HomeMenuItemModel>):  HomeMenuItemModel?
    {
        // FEEDS and NEWS count equally, so the first match in list order wins.
        val newsMenuItems : List<KSMenuTypeItem> = listOf(KSMenuTypeItem.FEEDS, KSMenuTypeItem.NEWS)

        // The bottom menu is searched first. The result is null only when neither menu contains a
        // FEEDS or NEWS item.
        return bottomMenu.firstOrNull { homeMenuItemModel -> homeMenuItemModel.type in newsMenuItems }
            ?: drawerMenu.firstOrNull { homeMenuItemModel -> homeMenuItemModel.type in newsMenuItems }
    }

    fun isEnabled(menuItem : KSMenuItem) : Boolean
    {
        // A type not listed in the when below keeps this default and stays enabled.
        var enabled = true
        when(menuItem.type)
        {
            KSMenuTypeItem.ABOUT -> //Always enable "About"
                enabled = true
            KSMenuTypeItem.APP -> //Only enable "App" if the extra exists
                enabled = menuItem.extra != null
            // LOGIN needs authentication on, while LOGIN_GOOGLE and PURCHASES need it off, so
            // LOGIN never appears together with either of them.
            KSMenuTypeItem.LOGIN -> //enable "Login" only if member authentication is on
                enabled = configuration.memberEnableAuthentication()
            KSMenuTypeItem.LOGIN_GOOGLE -> //enable "Login with Google account" only if account selection and purchases are enabled and member authentication is off
                enabled = configuration.kioskEnableAccountSelection() && configuration.kioskContainsPurchases() && !configuration.memberEnableAuthentication()
            KSMenuTypeItem.DEBUG -> //Never enable Debug option
                enabled = false
            KSMenuTypeItem.DEBUG_DELETE_LAST_ISSUE -> //Never enable Debug delete last issue option
                enabled = false
            KSMenuTypeItem.KIOSK -> //Always enable "Kiosk"
                enabled = true
            KSMenuTypeItem.LIBRARY -> //Always enable "Library"
                enabled = true
            KSMenuTypeItem.LEGAL_NOTICE -> //Depending on the extra
                enabled = menuItem.extra != null
            KSMenuTypeItem.NEWS -> //Depending on the extra
                enabled = menuItem.extra != null
            KSMenuTypeItem.FEEDS -> //Depending on RSS being enabled
                enabled = configuration.rssEnabled()
            KSMenuTypeItem.OFFERS -> //Depending on offers being enabled
                enabled = configuration.offersEnabled()
            KSMenuTypeItem.PRIVACY_POLICY -> //Depending on the extra
                enabled = menuItem.extra != null
            // This also requires purchases restore to be allowed; authentication being off is not
            // enough on its own.
            KSMenuTypeItem.PURCHASES -> //enable "Purchases" only if member authentication is off and purchases restore is allowed
                enabled = !configuration.memberEnableAuthentication() && configuration.kioskAllowPurchasesRestore();
            KSMenuTypeItem.SEPARATOR -> //Always enable Separator
                enabled = true;
            KSMenuTypeItem.SETTINGS -> //enable "Settings" if the settings panel is enabled
                enabled = configuration.settingsPanelEnabled()
            KSMenuTypeItem.SHARING -> //Depending on the extra
                enabled = menuItem.extra != null
            KSMenuTypeItem.TERMS_OF_SALE -> //Depending on the extra
                enabled = menuItem.extra != null
            KSMenuTypeItem.TERMS_OF_USE -> //Depending on the extra
                enabled = menuItem.extra != null
            KSMenuTypeItem.CONSENT -> //enable "Consent" if it is enabled
                enabled = configuration.isConsentEnabled()
            KSMenuTypeItem.TUTORIAL -> //Depending on the tutorial being enabled
                enabled = configuration.tutorialEnabled()
            KSMenuTypeItem.URL -> //Depending on the extra
                enabled = menuItem.extra != null
            KSMenuTypeItem.URL_IN_APP -> //Depending on the extra
                enabled = menuItem.extra != null
        }

        return enabled
    }
}
