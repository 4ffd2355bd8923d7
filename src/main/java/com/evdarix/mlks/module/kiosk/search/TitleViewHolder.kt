/*
 * Binds one search row: it sets the title's name, tints the text and separator when a colour is
 * given, and reports taps by posting the title to the LiveData that SearchFragment observes.
 */
package com.evdarix.mlks.module.kiosk.search

import android.view.View
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.evdarix.lib.mlkc.model.KCTitle
import com.evdarix.mlks.R

class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val titleText: TextView = itemView.findViewById(R.id.kc_title_text)
    private val separatorView: View = itemView.findViewById(R.id.viewSeparator)

    fun bindView(
        kcTitle: KCTitle,
        textColor: Int,
        liveDataClickListener: MutableLiveData<KCTitle>,
    ) {
        // A colour of 0 means no tint, so the layout's own colours stay.
        if (textColor != 0) {
            titleText.setTextColor(textColor)
            separatorView.setBackgroundColor(textColor)
        }

        titleText.text = kcTitle.name
        // The listener is set again on every bind, so a recycled row reports the title it now
        // shows.
        itemView.setOnClickListener {
            onItemClick(liveDataClickListener, kcTitle, it)
        }
    }

    companion object {
        private fun onItemClick(
            liveDataClickListener: MutableLiveData<KCTitle>,
            kcTitle: KCTitle,
            view: View,
        ) {
            // postValue hands the value to the main thread, and if several posts happen before it
            // runs, only the last title is delivered.
            liveDataClickListener.postValue(kcTitle)
        }
    }
}
