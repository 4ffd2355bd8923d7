/*
 * Holds settings such as identifiers, basic-auth credentials, feature switches, catalog limits and
 * URLs. Each with-method sets one property and returns the same instance through apply. Calls
 * therefore chain, and the last call for a property wins. Fields never touched keep the defaults
 * declared here.
 */
package com.evdarix.lib.mlkc

class KCConfig {

    var businessMid: String? = null
    var pointOfSaleMid: String? = null
    var memberUserDatabaseMid: String? = null
    var basicAuth: String? = null
    /**
     * Raw rights and Google account selection start on, and every other Boolean switch here starts
     * off.
     */
    var rawRightsEnabled = true
    var salesEnabled = false
    var memberSyncEnabled = false
    var allowGoogleAccountSelection = true
    var consumeInAppPurchase = false
    var pagingEnabled = false
    var maxIssueAgeFromRemoteCatalog = 0
    var issuesByVersion = 30
    /**
     * Non-null and empty until withTagUrl sets it.
     */
    var tagUrl: String = ""
    /**
     * Empty by default, and refreshCarousels given an empty set makes no requests.
     */
    var carouselSourceUrls: Set<String> = emptySet()
    var wifiOnlyEnabled = false
    var lazyLoading: Boolean = false
    /**
     * Where the core's API requests go; null keeps the context's.
     */
    var apiBaseUrl: String? = null

    fun withBusinessMid(businessMid: String?) = apply {
        this.businessMid = businessMid
    }

    fun withBasicAuth(basicAuth: String?) = apply {
        this.basicAuth = basicAuth
    }

    fun withMemberUserDatabaseMid(memberUserDatabaseMid: String?) = apply {
        this.memberUserDatabaseMid = memberUserDatabaseMid
    }

    fun withRawRightsEnabled(rawRightsEnabled: Boolean) = apply {
        this.rawRightsEnabled = rawRightsEnabled
    }

    fun withSalesEnabled(salesEnabled: Boolean) = apply {
        this.salesEnabled = salesEnabled
    }

    fun withMemberSyncEnabled(memberSyncEnabled: Boolean) = apply {
        this.memberSyncEnabled = memberSyncEnabled
    }

    fun withPointOfSaleMid(pointOfSaleMid: String?) = apply {
        this.pointOfSaleMid = pointOfSaleMid
    }

    fun withAllowGoogleAccountSelection(allowGoogleAccountSelection: Boolean) = apply {
        this.allowGoogleAccountSelection = allowGoogleAccountSelection
    }

    fun withConsumeInAppPurchase(consumeInAppPurchase: Boolean) = apply {
        this.consumeInAppPurchase = consumeInAppPurchase
    }

    fun withPagingEnabled(pagingEnabled: Boolean) = apply {
        this.pagingEnabled = pagingEnabled
    }

    fun withMaxIssueAgeFromRemoteCatalog(maxIssueAgeFromRemoteCatalog: Int) = apply {
        this.maxIssueAgeFromRemoteCatalog = maxIssueAgeFromRemoteCatalog
    }

    fun withIssuesByVersion(issuesByVersion: Int) = apply {
        this.issuesByVersion = issuesByVersion
    }

    fun withTagUrl(tagUrl: String) = apply {
        this.tagUrl = tagUrl
    }

    /**
     * The set is stored as given, not copied, so later changes to a mutable set passed in show up
     * here.
     */
    fun withCarouselSourceUrls(carouselSourceUrls: Set<String>) =
        apply { this.carouselSourceUrls = carouselSourceUrls}

    fun withWifiOnlyEnabled(wifiOnlyEnabled: Boolean) = apply {
        this.wifiOnlyEnabled = wifiOnlyEnabled
    }

    fun withLazyLoading(lazyLoading: Boolean) = apply { this.lazyLoading = lazyLoading }

    /**
     * Passing null clears a URL set earlier, which restores the fallback described on the
     * property.
     */
    fun withApiBaseUrl(apiBaseUrl: String?) = apply { this.apiBaseUrl = apiBaseUrl }

}
