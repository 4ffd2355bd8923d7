/*
 * Serves as the base holder for flat-plan page thumbnails. loadPageImage sizes an ImageView to the
 * page's aspect ratio and shows a placeholder. It then asks the renderer to draw the page through
 * a cancellable task whose listener swaps in the finished bitmap. Subclasses create and own those
 * tasks and detach them in cancelTasks, while taps on the image are passed to the optional
 * page-click listener.
 */
package app.reader.page

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.animation.getViewSize
import app.pdf.PageRenderer
import app.pdf.UiCancellableTask
import co.belrovel.onereader.R
import co.belrovel.onereader.data.product.Page
import co.belrovel.onereader.repository.BaseListener
import flatplan.scroll.FlatPlanPageClickListener

abstract class PageViewHolder(
    view: View,
    private val assetsRepository: PageRenderer
) : RecyclerView.ViewHolder(view) {

    /**
     * Becomes true once loadPageImage has scheduled a render; nothing in this class sets it back
     * to false.
     */
    var bound = false

    abstract fun cancelTasks()

    protected fun loadPageImage(
        pageImageView: ImageView,
        page: Page,
        flatPlanPageClickListener: FlatPlanPageClickListener?,
        uiCancellableTask: UiCancellableTask<Bitmap>
    ) {
        // The cast throws unless the view sits in a ConstraintLayout; a ratio such as 0.7 becomes
        // the string "0.7", from which the layout derives the missing dimension.
        pageImageView.layoutParams =
            (pageImageView.layoutParams as ConstraintLayout.LayoutParams).apply {
                dimensionRatio = page.ratio.toString()
            }

        pageImageView.setImageResource(R.drawable.or_flatplan_holder)
        // The listener is attached before renderPage is called, so the rendered bitmap is
        // delivered to this particular image view.
        uiCancellableTask.listener = PageImageListener(pageImageView)
        assetsRepository.renderPage(
            itemView.context,
            page.number,
            pageImageView.getViewSize(),
            uiCancellableTask
        )

        pageImageView.setOnClickListener {
            dispatchPageClick(flatPlanPageClickListener, page, it)
        }

        bound = true
    }

    companion object {
        private fun dispatchPageClick(
            flatPlanPageClickListener: FlatPlanPageClickListener?,
            page: Page,
            view: View
        ) {
            // The view argument is unused here; with a null listener a tap does nothing.
            flatPlanPageClickListener?.onPageClick(page)
        }
    }

    class PageImageListener(
        private val imageView: ImageView
    ) : BaseListener<Bitmap> {

        /**
         * Replaces the placeholder set in loadPageImage once rendering succeeds.
         */
        override fun onSuccessListener(result: Bitmap) {
            imageView.setImageBitmap(result)
        }
    }
}
