/*
 * Feeds dataList into the RecyclerView. It inflates one item_search_title row per title and gives
 * each holder the shared tint and click LiveData.
 */
package com.evdarix.mlks.module.kiosk.search

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.evdarix.lib.mlkc.model.KCTitle
import com.evdarix.mlks.R

class TitlesAdapter(
    @ColorRes val textColor: Int,
    val liveDataClickListener: MutableLiveData<KCTitle>,
) : RecyclerView.Adapter<TitleViewHolder>() {
    /**
     * SearchFragment replaces this list whole, and assigning it does not notify the view, so the
     * caller must call notifyDataSetChanged.
     */
    var dataList: List<KCTitle> = ArrayList()

    override fun onBindViewHolder(holder: TitleViewHolder, position: Int) {
        holder.bindView(dataList[position], textColor, liveDataClickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TitleViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_search_title, parent, false)
        return TitleViewHolder(view)
    }

    override fun getItemCount() = dataList.size
}
