/*
 * Lists the kinds of native content block; paragraph is the only kind.
 */
package co.belrovel.onereader.data.article

enum class ArticleNativeContentType {
    PARAGRAPH
}
