/*
 * Draws a loading placeholder row for a CardModel: bindData sets the row's opacity and whether it
 * animates, and refresh tints it for the current display mode.
 */
package app.ui.summary

import android.util.Log
import android.view.View
import app.binding.RubricLoadingBinding
import app.reader.util.getLoadingColorList
import app.ui.article.RubricAdapter
import app.ui.model.CardModel
import reader.viewholders.ArticlesPageNativeViewHolder

class TintedViewHolder(view: View) :
    RubricAdapter.RubricViewHolder(view) {

    val binding = RubricLoadingBinding.bind(itemView)

    override fun bindData(model: RubricAdapter.RubricItem) {
        if (model !is CardModel) {
            Log.e(ArticlesPageNativeViewHolder.TAG, "onModelBound: model wrong type $model")
            return
        }
        // Only the first row is fully opaque; every other position, including
        // RecyclerView.NO_POSITION (-1), gets 0.6.
        val opacity = if (bindingAdapterPosition == 0) 1F else .6F
        binding.rubricLoading.alpha = opacity
        binding.root.bind(model.isAnimated)
    }

    override fun refresh(model: RubricAdapter.RubricItem) {
        val context = itemView.context
        val displayMode = model.displayMode
        val loadingColor = displayMode.getLoadingColorList(context)
        binding.rubricLoading.setBackgroundTintList(loadingColor)
    }
}
