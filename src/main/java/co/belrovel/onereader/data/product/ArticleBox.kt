/*
 * Page region of a given position and size linked to an IArticle, typed ARTICLE by default; the
 * same geometry and type are also passed to the Box constructor.
 */
package co.belrovel.onereader.data.product

import co.belrovel.onereader.data.article.IArticle

data class ArticleBox(
    override val x: Float,
    override val y: Float,
    override val width: Float,
    override val height: Float,
    override var type: BoxType = BoxType.ARTICLE,
    val article: IArticle
) : Box(
    x = x, y = y,
    width = width,
    height = height,
    type = type
)
