/*
 * Shows one article as a list row, with its title and, when the article has an image, a picture
 * loaded in the background. bind picks the image, shows a placeholder, and builds a crop
 * transformation plus rounded corners. It wraps an ImageLoadListener in a UiCancellableTask kept
 * on the holder and hands that task to PageRenderer.loadArticleImage. On success the listener
 * loads the returned string with Glide into articleImage. cancelImageTask reaches the most
 * recently stored task, and clicks on either the image or the title report the article to the
 * caller.
 */
package app.ui.summary

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.belrovel.onereader.R
import co.belrovel.onereader.data.article.IArticle
import co.belrovel.onereader.data.article.ArticleImageType
import co.belrovel.onereader.repository.BaseListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import app.animation.hideGone
import app.animation.makeVisible
import app.pdf.PageRenderer
import app.pdf.UiCancellableTask
import facecrop.FaceCropTransformation
import java.util.Locale

class ArticleViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    val articleDescription by lazy { view.findViewById<TextView>(R.id.article_description) }
    val articleImage by lazy { view.findViewById<ImageView>(R.id.article_image) }

    /**
     * Calls clearListener on the stored task; the isInitialized check avoids an
     * UninitializedPropertyAccessException when no bind has yet reached an image.
     */
    fun cancelImageTask() {
        if (::uiCancellableTask.isInitialized)
            uiCancellableTask.clearListener()
    }

    /**
     * Set only by binds that find an image, so a bind without one leaves the previous task stored
     * here.
     */
    lateinit var uiCancellableTask: UiCancellableTask<String>

    fun bind(
        article: IArticle,
        assetsRepository: PageRenderer,
        isFaceCropEnabled: Boolean,
        articleClickListener: ((IArticle) -> Unit)
    ) {
        val ctx = itemView.context
        // Lowercases the whole title and then title-cases its first character, e.g. "BREAKING
        // NEWS" becomes "Breaking news"; a null title sets the text to null.
        articleDescription.text = article.title?.lowercase(Locale.getDefault())?.replaceFirstChar {
            if (it.isLowerCase())
                it.titlecase(Locale.getDefault())
            else it.toString()
        }

        // Prefers the MINI_SUMMARY image and falls back to DEFAULT; with neither, the image view
        // is hidden.
        val image =
            article.images[ArticleImageType.MINI_SUMMARY] ?: article.images[ArticleImageType.DEFAULT]
        if (image != null) {
            // Resets a recycled row to the placeholder so it does not keep the previous article's
            // picture while the new one loads.
            articleImage.setImageResource(R.drawable.or_mini_summary_holder)
            val transformation: BitmapTransformation =
                if (isFaceCropEnabled) FaceCropTransformation() else CenterCrop()
            val corners = RoundedCorners(
                ctx.resources.getDimensionPixelOffset(R.dimen.mini_summary_icon_rounded_corners)
            )

            val imageCallback = ImageLoadListener(
                context = ctx,
                transformation = transformation,
                corners = corners,
                holder = this
            )

            // Replaces any task from an earlier bind, so cancelImageTask reaches only this one.
            uiCancellableTask = UiCancellableTask(imageCallback)

            articleImage.makeVisible()
            assetsRepository.loadArticleImage(image, itemView.context, uiCancellableTask)
        } else
            articleImage.hideGone()

        articleImage.setOnClickListener { articleClickListener(article) }
        articleDescription.setOnClickListener { articleClickListener(article) }
    }

    class ImageLoadListener(
        private val context: Context,
        private val transformation: BitmapTransformation,
        private val corners: RoundedCorners,
        private val holder: ArticleViewHolder
    ) : BaseListener<String> {
        override fun onSuccessListener(result: String) {
            super.onSuccessListener(result)

            // result is a string Glide can load; transform applies the face or centre crop first,
            // then the rounded corners.
            Glide.with(context)
                .load(result)
                .placeholder(R.drawable.or_mini_summary_holder)
                .transform(transformation, corners)
                .into(holder.articleImage)
        }

        override fun onFailure(t: Throwable) {
            super.onFailure(t)
        }
    }
}
