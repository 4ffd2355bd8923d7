/*
 * An issue's title, subtitle and logo URL, each nullable and null by default.
 */
package co.belrovel.onereader.data.article

data class ArticleIssue(
    val title: String? = null,
    val subtitle: String? = null,
    val logoUrl: String? = null
)
