/*
 * Lays out a header above a horizontal list of title cells. Assigning titles replaces the list and
 * redraws it through the inner adapter. The adapter builds a KSKioskCatalogCategoryTitleView per
 * cell, binds each cell to its title and wires its tap to onTitleClick. It calls recycle on cells
 * being recycled.
 */
package com.evdarix.mlks.module.kiosk.catalog.views

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evdarix.lib.mlkc.model.KCTitle
import com.evdarix.mlks.core.KSRootActivity

/**
 * A row of the catalogue: a header and the covers of a list of titles side by side; a tap on a
 * title runs onTitleClick. The category and favourites rows are made of it.
 */
open class KSKioskCatalogTitlesView(val activity: KSRootActivity) : LinearLayout(activity) {

    val headerView = TextView(activity)
    val recyclerView = RecyclerView(activity)
    private val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
    /**
     * The initial value is stored without running the setter, so the adapter declared below is not
     * touched during construction. Each later set redraws the whole list.
     */
    var titles: List<KCTitle> = emptyList()
        set(value) {
            field = value
            adapter.notifyDataSetChanged()
        }
    /**
     * Read when a cell is tapped, not when it is bound, so a handler assigned later also applies
     * to cells already shown.
     */
    var onTitleClick: (KCTitle) -> Unit = {}

    private val adapter = object : RecyclerView.Adapter<KSKioskCatalogCategoryTitleView.Holder>() {
        override fun getItemCount(): Int = titles.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KSKioskCatalogCategoryTitleView.Holder {
            val titleView = KSKioskCatalogCategoryTitleView(activity)
            // Fixed width from the configuration, with height -1 (MATCH_PARENT), so each cell
            // fills the list's height.
            titleView.layoutParams = ViewGroup.LayoutParams(activity.appConfiguration.catalogCategoryCellWidth(activity), -1)
            return KSKioskCatalogCategoryTitleView.Holder(titleView)
        }

        override fun onBindViewHolder(holder: KSKioskCatalogCategoryTitleView.Holder, position: Int) {
            val title = titles[position]
            holder.titleView.title = title
            // A reused cell gets a new listener on each bind, holding this position's title.
            holder.titleView.setOnClickListener { onTitleClick(title) }
        }

        override fun onViewRecycled(holder: KSKioskCatalogCategoryTitleView.Holder) {
            holder.titleView.recycle()
        }
    }

    init {
        orientation = VERTICAL
        val padding = activity.appConfiguration.themeDefaultPadding(activity)
        headerView.setPadding(padding, padding, padding, 0)
        headerView.setTextColor(activity.appConfiguration.themeMainTextColor())
        addView(headerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        // Height 0 with weight 1 gives the list the height left under the header.
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
    }

    fun setInitialItemPrefetchItemCount(count: Int) {
        // Sets how many items the layout manager prefetches when this list first comes into view
        // inside another scrolling list.
        layoutManager.initialPrefetchItemCount = count
    }

    fun recycle() {
        // Empties the row, so the adapter then reports zero items.
        titles = emptyList()
    }
}
