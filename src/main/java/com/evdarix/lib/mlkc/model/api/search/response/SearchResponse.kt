package com.evdarix.lib.mlkc.model.api.search.response

/**
 * A page of the article search's answer.
 */
data class SearchResponse(
    val page: Int,
    val nbPages: Int,
    val results: List<SearchResult>,
    val suggestions: List<SearchSuggestion>
)
