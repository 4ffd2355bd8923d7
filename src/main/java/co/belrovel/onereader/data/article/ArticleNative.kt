/*
 * Holds an article whose body is an ordered list of typed content blocks, plus the shared IArticle
 * fields; firstPage, lastPage and issue have no defaults and must be passed, though issue may be
 * null.
 */
package co.belrovel.onereader.data.article

import java.util.EnumMap

data class ArticleNative(
    val surtitle: String? = null,
    val contents: List<ArticleNativeContent> = emptyList(),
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
     * This type has no audio file to play, so the getter returns null on every read.
     */
    override val textToPlayFileUrl: String?
        get() = null
}
