/*
 * Base RecyclerView holder for models: bind fills the view data once, refreshes immediately, then
 * registers model.onChanged so every later change calls refresh again.
 */
package app.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.model.BindableModel

abstract class ModelViewHolder<VT, M: BindableModel<VT>>(view: View) : RecyclerView.ViewHolder(view) {

    open fun recycle() {
    }

    open fun bind(model: M) {
        bindData(model)
        this.refresh(model)
        model.onChanged {
            this.refresh(model)
        }
    }

    abstract fun bindData(model: M)

    abstract fun refresh(model: M)
}
