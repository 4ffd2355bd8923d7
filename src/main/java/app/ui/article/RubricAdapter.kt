/*
 * Shows rubric entries, plus loading placeholders, with one entry selected at a time; the layout
 * comes from each item's RubricType ordinal. Selection state is held both in the items and in
 * selectedIndex, which selectItem keeps in step. Diffing compares items with ==, so it depends on
 * how the item subclasses define equals.
 */
package app.ui.article

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import app.model.BindableModel
import app.ui.ModelViewHolder
import app.ui.summary.TextViewHolder
import app.ui.summary.TintedViewHolder
import co.belrovel.onereader.R

class RubricAdapter : ListAdapter<RubricAdapter.RubricItem, RubricAdapter.RubricViewHolder>(RubricDiffCallback()) {

    /**
     * Starts at 0, so the first selectItem call clears item 0. Both this index and the new one
     * must exist in the current list for getItem to succeed.
     */
    private var selectedIndex = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RubricViewHolder {
        // The when covers both enum values, so no else branch is needed.
        return when (types[viewType]) {
            RubricType.RUBRIC -> TextViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.or_rubric_item_view, parent, false)
            )
            RubricType.RUBRIC_LOADING -> TintedViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.or_rubric_loading, parent, false)
            )
        }
    }

    /**
     * With selectedIndex 0, selectItem(2) deselects item 0, selects item 2 and rebinds rows 0 and
     * 2. Selecting the current index clears it and sets it again, so it stays selected.
     */
    fun selectItem(index: Int) {
        getItem(selectedIndex).setSelected(false)
        notifyItemChanged(selectedIndex)
        getItem(index).setSelected(true)
        notifyItemChanged(index)
        selectedIndex = index
    }

    override fun onBindViewHolder(holder: RubricViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun getItemViewType(position: Int): Int {
        return getItem(position).type.ordinal
    }

    class RubricDiffCallback : DiffUtil.ItemCallback<RubricItem>() {

        override fun areItemsTheSame(oldItem: RubricItem, newItem: RubricItem): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: RubricItem, newItem: RubricItem): Boolean {
            return oldItem == newItem
        }
    }

    enum class RubricType {
        RUBRIC,
        RUBRIC_LOADING
    }

    abstract class RubricViewHolder(view: View) : ModelViewHolder<RubricType, RubricItem>(view)

    abstract class RubricItem(type: RubricType,
                              private var isSelected: Boolean = false) : BindableModel<RubricType>(type) {

        fun isSelected() = isSelected

        /**
         * Changing selection mutates the item in place, which the diff cannot see, so selectItem's
         * notifyItemChanged calls are what refresh the row.
         */
        fun setSelected(selected: Boolean) {
            this.isSelected = selected
        }
    }

    companion object {
        val types = RubricType.values()
    }
}
