/*
 * Shows the kiosk catalog as one vertical list built from Realm data: a marketing row first, then
 * a favorites row when any title is marked favorite, then one row per category in the order of its
 * position field. onCreate builds the view model and the two live Realm queries; onCreateView
 * builds the list, its adapter and a floating search button that opens a search fragment. The
 * adapter listens to both queries while attached and redraws the whole list on any change, and the
 * view model's carousel data also rebuilds the marketing view and redraws. The scroll position is
 * saved when the view is destroyed and restored when it is rebuilt, and the column count taken
 * from the measured width sets how many items each category row prefetches.
 */
package com.evdarix.mlks.module.kiosk.catalog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evdarix.lib.mlkc.model.KCCategory
import com.evdarix.lib.mlkc.model.KCMember
import com.evdarix.lib.mlkc.model.KCTitle
import com.evdarix.lib.mlkc.utilities.Utils
import com.evdarix.lib.mlkc.utilities.logger.Log
import com.evdarix.lib.mlkc.vendor.afc.WeakArrayList
import com.evdarix.mlks.R
import com.evdarix.mlks.core.events.KSEvent
import com.evdarix.mlks.core.ui.ads.KSINativeAdView
import com.evdarix.mlks.core.ui.ads.KSNativeAdViewHolder
import com.evdarix.mlks.module.base.KSFragment
import com.evdarix.mlks.module.kiosk.catalog.views.KSKioskCatalogCategoryView
import com.evdarix.mlks.module.kiosk.catalog.views.KSKioskCatalogFavoriteView
import com.evdarix.mlks.module.kiosk.search.SearchFragment
import io.realm.RealmChangeListener
import io.realm.RealmRecyclerViewAdapter
import io.realm.RealmResults
import kotlin.math.floor

open class KSKioskCatalogFragment : KSFragment() {

    /**
     * Every category row made by the adapter is added here, so that a later column-count change in
     * onMeasure can reach each of them.
     */
    private val categoryViews = WeakArrayList<KSKioskCatalogCategoryView>()
    /**
     * Index of the first fully visible row, saved in onDestroyView and applied in onCreateView; it
     * is 0 on the first build.
     */
    private var scrollPosition: Int = 0
    /**
     * Changes only to values above 2. If it is raised to 3 and the width later allows 2 columns,
     * it stays at 3.
     */
    private var columnCount: Int = 2

    @Retention(AnnotationRetention.SOURCE)
    annotation class ViewType

    private var containerView : FrameLayout? = null
    private var categories : RealmResults<KCCategory>? = null
    private var favorites : RealmResults<KCTitle>?= null
    private var recyclerView: RecyclerView? = null
    private var marketingView: View? = null
    private lateinit var viewModel: CatalogViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only the first onCreate on this instance builds the view model and the queries, so later
        // calls keep the same objects.
        if (!::viewModel.isInitialized) {
            val appConfiguration = rootActivity.appConfiguration
            viewModel = ViewModelProvider(
                this,
                CatalogViewModelFactory(appConfiguration)
            )[CatalogViewModel::class.java]

            // RealmResults are live, so the change listeners added in the adapter fire when
            // categories or favorite flags change.
            val r = Utils.getRealmInstance()
            categories = r
                .where(KCCategory::class.java)
                .findAll()
                .sort("position")
            favorites = r.where(KCTitle::class.java)
                .equalTo("mIsFavorite", true)
                .findAll()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without an activity or a context no view is built and the fragment shows nothing.
        val rootActivity = mRootActivity ?: return null
        val ctx = context ?: return null

        val layout = FrameLayout(ctx)
        containerView = layout
        val appConfiguration = rootActivity.appConfiguration

        // The list measures its own width to work out how many category cells fit in one row.
        val recyclerView = object : RecyclerView(ctx) {
            override fun onMeasure(widthSpec: Int, heightSpec: Int) {
                super.onMeasure(widthSpec, heightSpec)

                // Works through the field, which is set below and cleared in onDestroyView, so a
                // destroyed view no longer changes columnCount. For example, a width of 1080 with
                // a cell width of 300 gives floor(3.6) = 3, which is above 2, so every known
                // category row prefetches 3 items; a width of 500 gives 1 and is ignored.
                this@KSKioskCatalogFragment.recyclerView?.apply {
                    val newColumnCount =
                        floor(measuredWidth.toDouble() / appConfiguration.catalogCategoryCellWidth(ctx)).toInt()
                    if (newColumnCount != columnCount) {
                        /* Prefetch enhancement */
                        if (newColumnCount > 2) {
                            columnCount = newColumnCount
                            categoryViews.forEach {
                                it.setInitialItemPrefetchItemCount(newColumnCount)
                            }
                        }
                    }
                }
            }
        }
        this.recyclerView = recyclerView
        // Builds the marketing view before the adapter exists, so the first bind of row 0 has a
        // view to insert.
        updateMarketingView()
        recyclerView.setBackgroundColor(appConfiguration.themeMainBackgroundColor())
        recyclerView.layoutParams = ViewGroup.LayoutParams(-1, -1)
        recyclerView.layoutManager = LinearLayoutManager(ctx)
        recyclerView.layoutManager!!.scrollToPosition(scrollPosition)
        // Passing false turns off the base adapter's own updates. The listeners below redraw the
        // whole list instead, which also covers the header rows the base adapter does not count.
        recyclerView.adapter =
            object : RealmRecyclerViewAdapter<KCCategory, RecyclerView.ViewHolder>(
                categories, false
            ) {
                private val categoriesListener =
                    RealmChangeListener<RealmResults<KCCategory>> { notifyDataSetChanged() }
                private val favoritesListener =
                    RealmChangeListener<RealmResults<KCTitle>> { notifyDataSetChanged() }

                // The listeners are registered only while the adapter is attached and are removed
                // on detach, so Realm does not call into a list that is no longer shown.
                override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
                    super.onAttachedToRecyclerView(recyclerView)
                    categories?.addChangeListener(categoriesListener)
                    favorites?.addChangeListener(favoritesListener)
                }

                override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
                    super.onDetachedFromRecyclerView(recyclerView)
                    categories?.removeChangeListener(categoriesListener)
                    favorites?.removeChangeListener(favoritesListener)
                }

                // Row 0 is always the marketing row. Row 1 is the favorites row only when at least
                // one favorite exists; otherwise it is already the first category.
                override fun getItemViewType(position: Int): Int {
                    return when (position) {
                        0 -> MARKETING_VIEW
                        1 -> {
                            favorites?.let {
                                if (!it.isEmpty()) FAVORITE_VIEW
                                else CATEGORY_VIEW
                            } ?: CATEGORY_VIEW
                        }
                        else -> CATEGORY_VIEW
                    }
                }

                // The category count plus the headers: 5 categories and 2 favorites give 7 rows,
                // and with no favorites they give 6.
                override fun getItemCount(): Int {
                    return super.getItemCount() + getHeaderCount()
                }

                // Marketing row, plus the favorites row when there are favorites
                fun getHeaderCount(): Int {
                    return 1 + (favorites?.let { if (it.isEmpty()) 0 else 1 } ?: 0)
                }

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    when (holder) {
                        is LinearLayoutHolder -> {
                            // A single marketing view is shared across binds, so it is detached
                            // from any earlier parent first, because a view can have only one
                            // parent. Its width matches the parent (-1) and its height comes from
                            // the configuration.
                            marketingView?.let {
                                val marketingViewHolder = holder.layout
                                it.layoutParams = ViewGroup.LayoutParams(
                                    -1, appConfiguration.marketingViewHeightForCatalog(ctx)
                                )
                                if (it.parent != null) {
                                    (it.parent as ViewGroup).removeView(it)
                                }
                                marketingViewHolder.addView(it)
                            }
                        }
                        is KSKioskCatalogFavoriteView.Holder -> {
                            favorites?.let {
                                holder.favoriteView.favorites = it
                                holder.favoriteView.setBackgroundColor(
                                    appConfiguration.catalogCategoryBackgroundColor(
                                        position,
                                        null
                                    )
                                )
                            }
                        }
                        is KSKioskCatalogCategoryView.Holder -> {
                            categories?.let {
                                // Maps a list position to a category index: with favorites,
                                // position 2 becomes category 0; without them it becomes category
                                // 1. The size check skips the bind when the position lies past the
                                // current results.
                                val offset = position - getHeaderCount()
                                if (it.size > offset) {
                                    val category = it[offset]
                                    holder.categoryView.category = category
                                    holder.categoryView.setBackgroundColor(
                                        appConfiguration.catalogCategoryBackgroundColor(
                                            position,
                                            category
                                        )
                                    )
                                }
                            }
                        }
                        is KSNativeAdViewHolder -> {
                            if (holder.view is KSINativeAdView) {
                                if (!(holder.view as KSINativeAdView).isLoaded) {
                                    (holder.view as KSINativeAdView).load(null, null)
                                }
                            }
                        }
                    }
                }

                override fun onCreateViewHolder(
                    parent: ViewGroup, viewType: Int
                ): RecyclerView.ViewHolder {
                    return when (viewType) {
                        MARKETING_VIEW -> {
                            val layout = LinearLayout(ctx)
                            layout.orientation = LinearLayout.VERTICAL
                            // Full width (-1) and wrap-content height (-2), so the row takes the
                            // height of the marketing view added in bind.
                            layout.layoutParams = ViewGroup.LayoutParams(-1, -2)
                            LinearLayoutHolder(layout)
                        }
                        FAVORITE_VIEW -> {
                            val favoriteView = KSKioskCatalogFavoriteView(
                                mRootActivity!!
                            )
                            favoriteView.layoutParams = ViewGroup.LayoutParams(
                                -1, appConfiguration.catalogCategoryHeight(
                                    mRootActivity!!
                                )
                            )
                            KSKioskCatalogFavoriteView.Holder(favoriteView)
                        }
                        CATEGORY_VIEW -> {
                            val categoryView = KSKioskCatalogCategoryView(
                                mRootActivity!!
                            )
                            categoryView.layoutParams = ViewGroup.LayoutParams(
                                -1, appConfiguration.catalogCategoryHeight(ctx)
                            )
                            // Follows the same rule as onMeasure, so rows created after a width
                            // change start with the current prefetch count.
                            if (columnCount > 2) {
                                categoryView.setInitialItemPrefetchItemCount(columnCount)
                            }
                            categoryViews.add(categoryView)
                            KSKioskCatalogCategoryView.Holder(categoryView)
                        }
                        else -> object : RecyclerView.ViewHolder(View(ctx)) {}
                    }
                }

                // Clearing the marketing row releases the shared marketing view so the next bind
                // can add it again.
                override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
                    super.onViewRecycled(holder)
                    when (holder) {
                        is LinearLayoutHolder -> {
                            holder.layout.removeAllViews()
                        }
                        is KSKioskCatalogCategoryView.Holder -> {
                            holder.categoryView.recycle()
                        }
                        is KSNativeAdViewHolder -> {
                            if (holder.view is KSINativeAdView) {
                                (holder.view as KSINativeAdView).recycle()
                            }
                        }
                    }
                }
            }
        layout.addView(recyclerView)
        // Ajouter le bouton de recherche flottanti
        val floatingButton = LayoutInflater.from(ctx).inflate(R.layout.view_catalog_search_button, layout, false)
        layout.addView(floatingButton)
        floatingButton.findViewById<View>(R.id.floatingButton).setOnClickListener {
            onSearchButtonClick(it)
        }
        observeCarousel()
        return layout
    }

    /**
     * Adds the search screen over the main container rather than replacing it, and records it on
     * the back stack so that Back removes it and shows the catalog again.
     */
    private fun onSearchButtonClick(view: View) {
        val searchFragment = SearchFragment()
        mRootActivity?.supportFragmentManager?.beginTransaction()
            ?.setReorderingAllowed(false)
            ?.add(R.id.app_main_container, searchFragment, SearchFragment::class.java.name)
            ?.addToBackStack(SearchFragment::class.java.name)
            ?.commit()
        Log.e("Floating Button Click Success","Floating Button Click Success")
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Reads the position before the field is cleared, falling back to 0 when there is no
        // layout manager.
        recyclerView?.apply {
            scrollPosition =
                (layoutManager as LinearLayoutManager?)?.findFirstCompletelyVisibleItemPosition() ?: 0

            // Inside apply this name still refers to the fragment field, because RecyclerView has
            // no member with that name. Clearing it stops the measure hook and carousel redraws
            // from touching the old view.
            recyclerView = null
        }
    }

    override fun onStart() {
        super.onStart()
        // Announces the catalog on every start, including when the user returns from another
        // screen.
        mRootActivity?.ksEvents?.onNext(
            KSEvent(
                KSEvent.Event.KIOSK_PRESENT_CATALOG, null
            )
        )
    }

    /**
     * The marketing view is replaced when the configuration does not limit it to logged-out users,
     * or when no member is signed in. If neither holds, the earlier view, or null, is kept.
     */
    private fun updateMarketingView() {
        mRootActivity?.let { activity ->
            val configuration = activity.appConfiguration
            if (!configuration.marketingViewShowedOnlyIfNotLogged() || KCMember.getMainAuthenticatedMember() == null) {
                marketingView = configuration.marketingViewForCatalog(activity)
            }
        }
    }

    companion object {
        @JvmField
        val TAG: String = KSKioskCatalogFragment::class.java.simpleName
        /**
         * These values are what getItemViewType returns and what onCreateViewHolder switches on.
         */
        private const val MARKETING_VIEW = 0
        private const val FAVORITE_VIEW = 1
        private const val CATEGORY_VIEW = 2
    }

    private class LinearLayoutHolder(val layout: LinearLayout) :
        RecyclerView.ViewHolder(layout)

    override fun getTitle(ctx: Context): String? =
        ctx.getString(R.string.ks_kiosk_title)

    /**
     * Always returns true.
     */
    fun showSearchButton(): Boolean {
        return true
    }

    /**
     * Tied to the view lifecycle, so observing stops when the view is destroyed. Each update
     * rebuilds the marketing view and redraws every row; if the view model has no carousel data,
     * nothing is observed.
     */
    private fun observeCarousel() {
        viewModel.carouselLiveData?.also { carouselLiveData ->
            carouselLiveData.observe(viewLifecycleOwner) {
                updateMarketingView()

                recyclerView?.adapter?.notifyDataSetChanged()
            }
        }
    }
}
