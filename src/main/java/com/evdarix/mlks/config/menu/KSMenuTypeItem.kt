package com.evdarix.mlks.config.menu

/**
 * What a home menu item does when it is picked (HomePresenter.onNavigationMenuClicked). SEPARATOR
 * only starts a new group in the drawer.
 */
enum class KSMenuTypeItem {
    NEWS,
    KIOSK,
    FEEDS,
    LIBRARY,
    LOGIN,
    LOGIN_GOOGLE,
    OFFERS,
    PURCHASES,
    SETTINGS,
    CONSENT,
    SHARING,
    TUTORIAL,
    APP,
    URL,
    URL_IN_APP,
    ABOUT,
    LEGAL_NOTICE,
    PRIVACY_POLICY,
    TERMS_OF_SALE,
    TERMS_OF_USE,
    DEBUG,
    DEBUG_DELETE_LAST_ISSUE,
    SEPARATOR
}
