package com.evdarix.components.recyclerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter whose items carry their own view type; subclasses make the holder for a type and
 * each holder binds its item.
 */
abstract class BaseAdapter<T : BaseAdapter.ItemData>(val items: MutableList<T>) : RecyclerView.Adapter<BaseAdapter.ViewHolder<T>>() {

    abstract class ItemData(val viewType: Int)

    abstract class ViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(data: T)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].viewType

    override fun onBindViewHolder(holder: ViewHolder<T>, position: Int) = holder.bind(items[position])
}
