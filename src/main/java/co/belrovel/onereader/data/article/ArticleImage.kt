/*
 * Pairs an article image's local and server paths; either may be null.
 */
package co.belrovel.onereader.data.article

data class ArticleImage(
    val localPath: String?,
    val serverPath: String?
)
