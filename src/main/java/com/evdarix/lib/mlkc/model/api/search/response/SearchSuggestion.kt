package com.evdarix.lib.mlkc.model.api.search.response

/**
 * A text the search proposes instead of one without results.
 */
data class SearchSuggestion(val text: String)
