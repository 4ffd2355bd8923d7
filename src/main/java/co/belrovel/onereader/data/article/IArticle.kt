/*
 * Declares the article fields that implementations expose; isBookmarked is the only mutable one.
 */
package co.belrovel.onereader.data.article

interface IArticle {
    val id: String?
    val title: String?
    val subtitle: String?
    val supTitle: String?
    val rubric: String?
    val preview: String?
    val author: String?
    val readingTime: String?
    val images: Map<ArticleImageType, ArticleImage>
    val isBigImage: Boolean
    /**
     * These are nullable here, though ArticleWeb narrows both page numbers to non-null Int.
     */
    val firstPage: Int?
    val lastPage: Int?
    var isBookmarked: Boolean?
    val issue: ArticleIssue?
    val textToPlayFileUrl: String?
}
