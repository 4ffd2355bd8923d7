package com.evdarix.lib.mlkc.model.api.search.response

/**
 * An article found by the search; publicationDate is "yyyy-MM-dd".
 */
data class SearchResult(
    val mid: String,
    val issueMid: String,
    val title: String?,
    val mainTitle: String?,
    val publicationDate: String?,
    val coverPath: String?,
    val startPage: Int,
    val highlights: List<String>
)
