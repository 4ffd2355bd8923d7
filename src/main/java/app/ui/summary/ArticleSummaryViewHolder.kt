/*
 * Binds one article summary row: bindData fills the rubric, title, subtitle, bookmark, reading
 * time and optional image from an ArticleItem, and refresh recolours the same views for the
 * model's display mode. The image loads in two steps. The item's download function resolves a
 * string through a UiCancellableTask, and its listener then hands that string to Glide. The task
 * stays in pendingRequest until recycle clears its listener. After binding, a posted limitLines
 * call fits the subtitle into a three-line budget shared with the title.
 */
package app.ui.summary

import android.content.Context
import android.graphics.PorterDuff
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.core.widget.ImageViewCompat
import app.animation.hideGone
import app.animation.makeVisible
import facecrop.FaceCropTransformation
import app.pdf.UiCancellableTask
import app.reader.util.getSummaryRubricBackground
import app.reader.util.getRubricTint
import app.reader.util.getSummaryBookmarkTint
import app.reader.util.getSummaryReadingTimeTint
import app.reader.util.getSummarySeparator
import app.reader.util.getSummarySubtitleTint
import app.reader.util.getSummaryTitleTint
import app.ui.article.ArticleAdapter
import app.ui.article.model.ArticleItem
import co.belrovel.onereader.R
import co.belrovel.onereader.repository.BaseListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import reader.viewholders.ArticlesPageNativeViewHolder

class ArticleSummaryViewHolder(view: View) : ArticleAdapter.ArticleViewHolder(view) {
    fun getView(): View = root

    private val root = view

    private val articleTitle: TextView by lazy { getView().findViewById(R.id.article_title) }
    private val articleSubtitle: TextView by lazy { getView().findViewById(R.id.article_subtitle) }

    private val rubricTextView: TextView by lazy { getView().findViewById(R.id.article_rubric_text_view) }

    private val readingTimeIcon by lazy { getView().findViewById<ImageView>(R.id.reading_time_image) }
    private val readingTimeText by lazy { getView().findViewById<TextView>(R.id.reading_time_text) }

    private val bookmarkImage by lazy { getView().findViewById<ImageView>(R.id.bookmark_image) }
    private val articleImage by lazy { getView().findViewById<ImageView>(R.id.article_image) }

    private val readingGroup by lazy { getView().findViewById<Group>(R.id.reading_group) }
    private val separator by lazy { getView().findViewById<View>(R.id.separator) }

    /**
     * Set on each bind that starts an image download, so recycle can clear that task's listener
     * before the holder shows another item.
     */
    private var pendingRequest: UiCancellableTask<String>? = null

    override fun recycle() {
        super.recycle()
        pendingRequest?.clearListener()
        pendingRequest = null
    }

    override fun bindData(model: ArticleAdapter.ArticleItem) {
        (model as? ArticleItem)?.let {
            val context = itemView.context

            separator.isVisible = it.isSeparator()

            rubricTextView.text = it.rubric

            bindTitles(it)
            bindBookmark(it)
            // The reading-time icon and text are shown or hidden together through readingGroup,
            // and a null readingTime hides the whole group as gone.
            it.readingTime?.let {
                readingTimeText.text = itemView.context.getString(R.string.or_reading_time, it)
                readingGroup.makeVisible()
            } ?: readingGroup.hideGone()
            it.downloadImage?.let { loadImage ->
                articleImage.makeVisible()
                // The placeholder depends on the adapter's item type: ARTICLE_BIG_IMAGE rows use
                // the big holder drawable and all other types use the regular one. It is shown at
                // once and also passed on, so Glide keeps it while loading.
                val placeholder = if (model.type == ArticleAdapter.ArticleType.ARTICLE_BIG_IMAGE) R.drawable.or_summary_big_article_holder else R.drawable.or_summary_article_holder
                articleImage.setImageResource(placeholder)
                val transformation =
                    if (it.isFaceCropEnabled) FaceCropTransformation() else CenterCrop()
                val cornerTransformation = RoundedCorners(
                    context.resources.getDimensionPixelOffset(R.dimen.mini_summary_icon_rounded_corners)
                )
                val task = UiCancellableTask(
                    ArticleSummaryImageListener(
                        context,
                        placeholder,
                        transformation,
                        cornerTransformation,
                        this
                    )
                )
                // The item's download function receives the task, and the image only appears once
                // the task delivers a string to ArticleSummaryImageListener.
                loadImage(context, task)
                pendingRequest = task
            } ?: articleImage.hideGone()

            // A null itemClickListener clears any click handler left from an item this reused
            // holder showed earlier.
            it.itemClickListener?.let { onClick -> itemView.setOnClickListener { view -> runClickListener(onClick, view) } }
                ?: itemView.setOnClickListener(null)
        } ?: Log.e(ArticlesPageNativeViewHolder.TAG, "onModelBound: model wrong type $model")
    }

    private fun bindBookmark(model: ArticleItem) {
        bookmarkIconFor(model)?.let {
            bookmarkImage.makeVisible()
            bookmarkImage.setImageResource(it)
            bookmarkImage.setOnClickListener { onBookmarkClick(model, it) }
        } ?: bookmarkImage.hideGone()
    }

    /**
     * isBookmarked is nullable: true gives the filled icon, false the empty one, and null gives no
     * icon, which makes bindBookmark hide the bookmark view.
     */
    private fun bookmarkIconFor(model: ArticleItem) : Int? {
        return when (model.isBookmarked) {
            true -> R.drawable.ic_or_bookmark_filled
            false -> R.drawable.ic_or_bookmark_empty
            else -> null
        }
    }

    private fun bindTitles(model: ArticleItem) {
        articleTitle.text = model.title
        articleSubtitle.text = model.subtitle
        postLineLimit()
    }

    private fun postLineLimit() {
        // Posted so the measurement runs after the current pass, once the title can report its
        // line count. The budget of three lines covers title and subtitle together.
        articleTitle.post { limitLines(this, 3) }
    }

    class ArticleSummaryImageListener(
        private val context: Context,
        private val placeholder: Int,
        private val transformation: BitmapTransformation,
        private val corners: RoundedCorners,
        private val holder: ArticleSummaryViewHolder
    ) : BaseListener<String> {
        /**
         * Glide loads the resolved string into the holder's article image, keeping the placeholder
         * until the bitmap is ready and applying the crop and then the rounded corners.
         */
        override fun onSuccessListener(result: String) {
            super.onSuccessListener(result)
            Glide.with(context)
                .load(result)
                .placeholder(placeholder)
                .transform(transformation, corners)
                .into(holder.articleImage)
        }

        /**
         * Nothing is loaded on failure, so the placeholder set during binding stays visible.
         */
        override fun onFailure(e: Throwable) {
            super.onFailure(e)
        }
    }

    override fun refresh(model: ArticleAdapter.ArticleItem) {
        val context = itemView.context
        val mode = model.displayMode

        separator.setBackgroundColor(model.displayMode.getSummarySeparator(context))

        articleTitle.setTextColor(mode.getSummaryTitleTint(context))
        articleSubtitle.setTextColor(mode.getSummarySubtitleTint(context))
        rubricTextView.setTextColor(mode.getRubricTint(context))
        // The display-mode tint is drawn with SRC_OVER on top of the rubric's background drawable.
        rubricTextView.backgroundTintList = mode.getSummaryRubricBackground(context)
        rubricTextView.backgroundTintMode = PorterDuff.Mode.SRC_OVER

        mode.getSummaryReadingTimeTint(context).let {
            ImageViewCompat.setImageTintList(readingTimeIcon, it)
            readingTimeText.setTextColor(it)
        }

        ImageViewCompat.setImageTintList(bookmarkImage, mode.getSummaryBookmarkTint(context))
    }

    companion object {

        fun runClickListener(onClickListener: () -> Unit, view: View) {
            onClickListener()
        }

        fun onBookmarkClick(model: ArticleItem, v: View) {
            model.bookmarkClickListener?.invoke()
        }

        // Gives the subtitle only the lines the title leaves free, once its height is known
        fun limitLines(holder: ArticleSummaryViewHolder, numberOfLines: Int) {
            holder.run {
                // Measures at once only when the subtitle is laid out with no pending layout
                // request; otherwise it waits for the next layout change.
                if (ViewCompat.isLaidOut(articleSubtitle) && articleSubtitle.isLayoutRequested.not()) {
                    // A zero height would yield zero lines, so the limit is left unchanged until
                    // the subtitle has a size.
                    if (articleSubtitle.height == 0) return

                    // The subtitle gets the smaller of what its height fits and what the title
                    // leaves of the budget. For example, with a budget of 3, a 2-line title and a
                    // 120 px subtitle at 40 px per line, the height fits 3 and the title leaves 1,
                    // so maxLines becomes 1.
                    val maxLines = articleSubtitle.height / articleSubtitle.lineHeight
                    val titleLines = numberOfLines - articleTitle.lineCount
                    articleSubtitle.maxLines = if (maxLines > titleLines) titleLines else maxLines

                } else {
                    articleSubtitle.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(
                            v: View,
                            left: Int,
                            top: Int,
                            right: Int,
                            bottom: Int,
                            oldLeft: Int,
                            oldTop: Int,
                            oldRight: Int,
                            oldBottom: Int
                        ) {
                            // The listener removes itself first, so it fits the subtitle once per
                            // posted call rather than on every later layout.
                            v.removeOnLayoutChangeListener(this)
                            if (articleSubtitle.height == 0) return

                            val maxLines = articleSubtitle.height / articleSubtitle.lineHeight
                            val titleLines = numberOfLines - articleTitle.lineCount
                            articleSubtitle.maxLines =
                                if (maxLines > titleLines) titleLines else maxLines

                        }
                    })
                }
            }
        }

    }
}
