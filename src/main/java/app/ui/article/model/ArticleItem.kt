package app.ui.article.model

import android.content.Context
import app.pdf.UiCancellableTask
import app.ui.article.ArticleAdapter

/**
 * A summary row for one article. downloadImage, when set, loads the row's image location into
 * the task it is given.
 */
class ArticleItem(
    type: ArticleAdapter.ArticleType,
    val title: String?,
    val subtitle: String?,
    val rubric: String?,
    val readingTime: String?,
    val isBookmarked: Boolean?,
    val isFaceCropEnabled: Boolean,
    var itemClickListener: (() -> Unit)?,
    var bookmarkClickListener: (() -> Unit)? = null,
    val downloadImage: ((Context, UiCancellableTask<String>) -> Unit)? = null,
) : ArticleAdapter.ArticleItem(type) {

    fun setOnItemClick(onClick: () -> Unit) {
        itemClickListener = onClick
    }

    fun setOnBookmarkClick(onClick: () -> Unit) {
        bookmarkClickListener = onClick
    }
}

/**
 * A summary row shown while the articles load, shimmering when animated.
 */
class SectionItem(val isAnimated: Boolean) : ArticleAdapter.ArticleItem(ArticleAdapter.ArticleType.ARTICLE_LOADING)
