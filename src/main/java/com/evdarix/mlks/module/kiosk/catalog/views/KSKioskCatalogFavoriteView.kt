/*
 * A catalogue row with a fixed favourites header, whose titles come from the favorites results.
 */
package com.evdarix.mlks.module.kiosk.catalog.views

import androidx.recyclerview.widget.RecyclerView
import com.evdarix.lib.mlkc.model.KCTitle
import com.evdarix.mlks.R
import com.evdarix.mlks.core.KSRootActivity
import com.evdarix.mlks.module.kiosk.KSTitlePagerFragment
import io.realm.RealmResults

/**
 * The user's favourite titles at the top of the catalogue, each opening the favourites' pager.
 */
class KSKioskCatalogFavoriteView(activity: KSRootActivity) : KSKioskCatalogTitlesView(activity) {

    var favorites: RealmResults<KCTitle>? = null
        set(value) {
            field = value
            // The results are copied into a list on each assignment, so later changes to them show
            // only when favorites is set again. null gives an empty row.
            titles = value?.toList() ?: emptyList()
        }

    init {
        headerView.setText(R.string.ks_kiosk_favorites_title)
        onTitleClick = { title -> activity.pushFragment(KSTitlePagerFragment.newFavoriteInstance(title)) }
    }

    class Holder(val favoriteView: KSKioskCatalogFavoriteView) : RecyclerView.ViewHolder(favoriteView)
}
