package com.evdarix.mlks.module.kiosk.catalog.views

import androidx.recyclerview.widget.RecyclerView
import com.evdarix.lib.mlkc.model.KCCategory
import com.evdarix.mlks.core.KSRootActivity
import com.evdarix.mlks.module.kiosk.KSTitlePagerFragment
import com.evdarix.mlks.module.kiosk.catalog.KSKioskCategoryDetailFragment

/**
 * A category of the catalogue: its name, which opens the category's grid, and its titles, each
 * opening the title pager of the category at that title.
 */
class KSKioskCatalogCategoryView(activity: KSRootActivity) : KSKioskCatalogTitlesView(activity) {

    var category: KCCategory? = null
        set(value) {
            field = value
            headerView.text = value?.name
            titles = value?.titles?.filter { it.inCatalog }?.sortedBy { it.position } ?: emptyList()
            headerView.setOnClickListener { value?.let { activity.pushFragment(KSKioskCategoryDetailFragment.newInstance(it)) } }
            onTitleClick = { title -> activity.pushFragment(KSTitlePagerFragment.newInstance(value, title)) }
        }

    class Holder(val categoryView: KSKioskCatalogCategoryView) : RecyclerView.ViewHolder(categoryView)
}
