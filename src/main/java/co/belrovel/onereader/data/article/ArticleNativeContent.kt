/*
 * Pairs one non-null piece of article text with its content type.
 */
package co.belrovel.onereader.data.article

data class ArticleNativeContent(
    val content: String,
    val type: ArticleNativeContentType
)
