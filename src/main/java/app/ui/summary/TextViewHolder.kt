/*
 * Shows a TextRubricModel as a single selectable text label. bindData sets the selection state,
 * the title and the click handler, while refresh applies the text colour and background tint for
 * the model's display mode.
 */
package app.ui.summary

import android.util.Log
import android.view.View
import app.binding.SingleTextViewBinding
import app.reader.util.getRubricBackground
import app.reader.util.getRubricTint
import app.ui.article.RubricAdapter
import app.ui.model.TextRubricModel
import reader.viewholders.ArticlesPageNativeViewHolder

open class TextViewHolder(view: View) : RubricAdapter.RubricViewHolder(view) {

    val binding = SingleTextViewBinding.bind(itemView)

    override fun bindData(model: RubricAdapter.RubricItem) {
        // Items of any other type are logged and skipped, so the row keeps whatever it showed
        // before.
        if (model !is TextRubricModel) {
            Log.e(ArticlesPageNativeViewHolder.TAG, "onModelBound: model wrong type $model")
            return
        }
        val materialTextView = binding.text
        materialTextView.isSelected = model.isSelected()
        materialTextView.text = model.title
        // onClick may be null, in which case a tap does nothing.
        itemView.setOnClickListener { model.onClick?.invoke() }
    }

    override fun refresh(model: RubricAdapter.RubricItem) {
        val context = itemView.context
        val displayMode = model.displayMode
        val materialTextView = binding.text
        materialTextView.setTextColor(displayMode.getRubricTint(context))
        materialTextView.setBackgroundTintList(displayMode.getRubricBackground(context))
    }
}
