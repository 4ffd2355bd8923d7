package app.article.model

import app.article.adapters.ArticleBlockAdapter
import app.article.adapters.ArticleBlockAdapter.BlockType
import app.article.adapters.ArticlePageAdapter
import co.belrovel.onereader.data.article.IArticle

/**
 * The header block of a native article.
 */
class ArticleHeaderModel(
    type: BlockType,
    val rubric: String?,
    val title: String?,
    val subtitle: String?,
    val surtitle: String?,
    val author: String?,
    val readingTime: String?,
    val coverUrl: String?,
) : ArticleBlockAdapter.BlockItem(type)

/**
 * A paragraph of a native article.
 */
class TextItem(val text: String) : ArticleBlockAdapter.BlockItem(BlockType.PARAGRAPH)

/**
 * A native article page: its blocks, header first.
 */
class ArticleItems(val items: MutableList<ArticleBlockAdapter.BlockItem>) :
    ArticlePageAdapter.PageItem(ArticlePageAdapter.PageType.NATIVE)

/**
 * A web article page, loaded from its URL.
 */
class WebItem(val url: String) : ArticlePageAdapter.PageItem(ArticlePageAdapter.PageType.WEB)

/**
 * The text the host gave for reading an article aloud.
 */
class ArticleToPlay(val article: IArticle, val text: String)
