/*
 * Holds one web article's display fields as a data class implementing IArticle; only url,
 * firstPage, lastPage and issue lack defaults, and the text-to-play URL is the article url.
 */
package co.belrovel.onereader.data.article

import java.util.EnumMap

data class ArticleWeb(
    val url: String,
    override val id: String? = null,
    override val title: String? = null,
    override val subtitle: String? = null,
    override val supTitle: String? = null,
    override val preview: String? = null,
    override val rubric: String? = null,
    override val author: String? = null,
    override val readingTime: String? = null,
    override val images: Map<ArticleImageType, ArticleImage> = EnumMap(ArticleImageType::class.java),
    override val isBigImage: Boolean = false,
    override val firstPage: Int,
    override val lastPage: Int,
    override var isBookmarked: Boolean? = null,
    override val issue: ArticleIssue?
) : IArticle {
    /**
     * Derived from url on each read rather than stored, so a copy with another url changes it too.
     */
    override val textToPlayFileUrl: String
        get() = url
}
