/*
 * Binds a two-page spread. Each side gets its own render task and goes through the base
 * loadPageImage, so the left and right images load independently and a tap reports the page that
 * was tapped. Selection styling matches the single-page holder, and the indicator shows both page
 * numbers. cancelTasks clears both listeners and needs bindSpread to have run at least once.
 */
package app.reader.page

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.view.View
import androidx.core.content.ContextCompat
import app.animation.hideGone
import app.animation.makeVisible
import app.binding.PageSelectorBinding
import app.pdf.PageRenderer
import app.pdf.UiCancellableTask
import co.belrovel.onereader.R
import co.belrovel.onereader.data.product.Page
import flatplan.scroll.FlatPlanPageClickListener

class TwoPageViewHolder(
    view: View,
    assetsRepository: PageRenderer
) : PageViewHolder(view, assetsRepository) {

    private val binding = PageSelectorBinding.bind(view)
    /**
     * The first task serves the left image and the second serves the right; both are replaced on
     * every bindSpread.
     */
    private lateinit var firstPageUICancellableTask: UiCancellableTask<Bitmap>
    private lateinit var secondPageUICancellableTask: UiCancellableTask<Bitmap>

    /**
     * The lint warning is suppressed because the indicator is built by concatenation rather than
     * from a string resource.
     */
    @SuppressLint("SetTextI18n")
    fun bindSpread(
        leftPage: Page,
        rightPage: Page,
        isSelected: Boolean,
        flatPlanPageClickListener: FlatPlanPageClickListener?
    ) {
        firstPageUICancellableTask = UiCancellableTask()
        secondPageUICancellableTask = UiCancellableTask()

        loadPageImage(
            binding.leftPageImage,
            leftPage,
            flatPlanPageClickListener,
            firstPageUICancellableTask
        )
        loadPageImage(
            binding.rightPageImage,
            rightPage,
            flatPlanPageClickListener,
            secondPageUICancellableTask,
        )

        updateSelection(isSelected)

        // For example, pages 4 and 5 produce the text "4-5".
        binding.pageIndicator.text = "${leftPage.number}-${rightPage.number}"
    }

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
     * Both listeners are detached, so neither image is updated by a render that finishes
     * afterwards.
     */
    override fun cancelTasks() {
        firstPageUICancellableTask.clearListener()
        secondPageUICancellableTask.clearListener()
    }
}
