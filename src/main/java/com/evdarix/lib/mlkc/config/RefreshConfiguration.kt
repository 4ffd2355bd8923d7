/*
 * Immutable holder of optional refresh settings; every parameter has a default, so callers pass
 * only the ones they need.
 */
package com.evdarix.lib.mlkc.config

class RefreshConfiguration(val carouselUrl: String? = null,
                           val tagCmsUrl: String? = null,
                           val lazyLoadingEnabled : Boolean = false,
                           val shouldShowAutoDownloadLastIssueTitlePicker: Boolean = false,
                           val rssToExecuteOnRSSDisplay: Runnable? = null)
