/*
 * Binds a single page thumbnail. bindPage creates a fresh render task, loads the image through the
 * base class, applies the selection styling and shows the page number. updateSelection can also be
 * called on its own to toggle the highlight without reloading the image. cancelTasks detaches the
 * current task's listener and depends on bindPage having set that task first.
 */
package app.reader.page

import android.graphics.Bitmap
import android.view.View
import androidx.core.content.ContextCompat
import app.animation.hideGone
import app.animation.makeVisible
import app.binding.ThumbnailPageBinding
import app.pdf.PageRenderer
import app.pdf.UiCancellableTask
import co.belrovel.onereader.R
import co.belrovel.onereader.data.product.Page
import flatplan.scroll.FlatPlanPageClickListener

class SinglePageViewHolder(
    view: View,
    assetsRepository: PageRenderer
) : PageViewHolder(view, assetsRepository) {

    private val binding: ThumbnailPageBinding = ThumbnailPageBinding.bind(view)
    private lateinit var uiCancellableTask: UiCancellableTask<Bitmap>

    fun bindPage(
        page: Page,
        isSelected: Boolean,
        flatPlanPageClickListener: FlatPlanPageClickListener?
    ) {
        // Each bind replaces the field with a new task, so a later cancelTasks reaches only the
        // task from the most recent bind.
        uiCancellableTask = UiCancellableTask()

        loadPageImage(
            binding.pageImage,
            page,
            flatPlanPageClickListener,
            uiCancellableTask
        )

        updateSelection(isSelected)

        binding.pageIndicator.text = "${page.number}"
    }

    /**
     * When selected, the overlay is shown and the number uses the highlight color; otherwise the
     * overlay is gone and the normal text color is used.
     */
    fun updateSelection(isSelected: Boolean) {
        if (isSelected) {
            binding.selectedImage.makeVisible()
            binding.pageIndicator.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.or_flat_plan_selected_color
                )
            )
        } else {
            binding.selectedImage.hideGone()
            binding.pageIndicator.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.or_flat_plan_text_color
                )
            )
        }
    }

    /**
     * Because the task is lateinit, calling this before any bindPage throws
     * UninitializedPropertyAccessException.
     */
    override fun cancelTasks() {
        uiCancellableTask.clearListener()
    }
}
