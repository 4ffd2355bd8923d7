/*
 * Shows a horizontally swipeable pager of titles read from Realm, under a header made of a
 * marketing view and a tab strip; vertical drags slide the header up and out of view. onCreate
 * reads the category, favorites flag and target title from the saved state or the arguments,
 * queries the titles and copies them into a plain list that feeds the pager adapter. The Realm
 * change listener only raises a flag, and a five-second timer running between onStart and onStop
 * copies the list again and refreshes the pager. The marketing view is rebuilt when the root
 * activity reports a change or the carousel live data emits.
 */
package com.evdarix.mlks.module.kiosk

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.annotation.Size
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.evdarix.lib.mlkc.model.KCCategory
import com.evdarix.lib.mlkc.model.KCMember
import com.evdarix.lib.mlkc.model.KCTitle
import com.evdarix.lib.mlkc.utilities.Utils
import com.evdarix.mlks.R
import com.evdarix.mlks.core.events.KSEvent
import com.evdarix.mlks.core.ui.loading.KSLoadingView
import com.evdarix.mlks.module.base.KSFragment
import com.evdarix.mlks.module.base.KSOnMarketingViewChangeListener
import com.evdarix.mlks.module.kiosk.title.KSKioskTitleFragment
import com.evdarix.mlks.module.kiosk.title.TitleViewModel
import com.evdarix.mlks.module.kiosk.title.TitleViewModelFactory
import com.trello.rxlifecycle2.android.FragmentEvent

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.realm.RealmChangeListener
import io.realm.RealmResults

import java.util.concurrent.TimeUnit

import kotlin.math.abs

/**
 * Acts as its own Realm change listener for the title results, and as a listener for marketing
 * view changes registered with the root activity.
 */
class KSTitlePagerFragment : KSFragment(), KSOnMarketingViewChangeListener, RealmChangeListener<RealmResults<KCTitle>> {

    /**
     * Page to open when the view is next built; it is set to -1 once applied, and reloaded from
     * the pager in onDestroyView.
     */
    private var currentTitleIndex: Int = 0

    /**
     * Page selected most recently; onStart uses it to send the present-title event again.
     */
    private var lastSelectedIndex = 0

    private var category: KCCategory? = null
    private var titles: RealmResults<KCTitle>? = null
    /**
     * Detached copy that the adapter reads; the pager only changes when refreshTitlesIfChanged
     * replaces this list.
     */
    private var unmanagedTitles: List<KCTitle> = emptyList()

    private var marketingContainer: LinearLayout? = null
    private var headerLayout: LinearLayout? = null
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null

    private var marketingView: View? = null
    private var loadingView: KSLoadingView? = null

    /**
     * Width from the last measure pass; both height getters measure against it.
     */
    private var containerWidth: Int = 0
    /**
     * Vertical shift applied to the header, kept between minus marketingViewHeight and 0.
     */
    private var scrollOffset: Int = 0

    /**
     * Set by onChange and cleared once the timer has copied the titles again.
     */
    private var titlesChanged: Boolean = false

    private var selectedTitleId: String? = null

    private lateinit var viewModel : TitleViewModel


    /**
     * Returns the configured category name when both a category and the root activity exist, and
     * the generic kiosk string otherwise.
     */
    override fun getTitle(ctx: Context): String? {
        if (category != null && mRootActivity != null) {
            val appConfiguration = mRootActivity!!.appConfiguration
            return appConfiguration.categoryName(category!!)
        }
        return ctx.getString(R.string.ks_kiosk_title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Creates the view model and registers for marketing changes only when the root activity
        // is present; the listener is removed in onDestroy.
        mRootActivity?.let { rootActivity ->
            val appConfig = rootActivity.getAppConfiguration()
            val factory = TitleViewModelFactory(appConfig)
            viewModel  = ViewModelProvider(this, factory).get(TitleViewModel::class.java)
            rootActivity.addOnMarketingViewChangeListener(this)
        }

        val realm = Utils.getRealmInstance()
        // Saved state takes priority over the arguments, so onSaveInstanceState has to write back
        // all three keys that are read here.
        val data = if (savedInstanceState != null) savedInstanceState else arguments
        var titleDestination: KCTitle? = null
        data?.let {
            category = realm.where(KCCategory::class.java)
                .equalTo("objectId", it.getString("CATEGORY_OBJECTID", null))
                .findFirst()
            selectedTitleId = it.getString("TITLE_OBJECTID", null)
            titleDestination = realm.where(KCTitle::class.java)
                .equalTo("objectId", selectedTitleId).findFirst()
            // Favorites mode ignores the category. In the other mode, a category that is missing
            // or not found leaves titles null, and the fallback below applies.
            if (it.getBoolean("IS_FAVORITE", false)) {
                titles = realm.where(KCTitle::class.java)
                    .equalTo("mIsFavorite", true).findAll()
            } else {
                if (category != null) {
                    val query = realm.where(KCTitle::class.java)
                    titles = query.equalTo("categories.mid", category!!.mid)
                        .equalTo("inCatalog", true).findAll().sort("position")
                }
            }
        }
        // Fallback: every catalog title sorted by position, used when there is no bundle or no
        // category could be resolved.
        if (titles == null) {
            titles = realm.where(KCTitle::class.java)
                .equalTo("inCatalog", true).findAll().sort("position")
        }
        // Turns the live results into a plain list, so the adapter sees a fixed snapshot between
        // refreshes.
        unmanagedTitles = realm.copyFromRealm(titles!!)
        // Finds the target title by objectId. If it is absent from the list, for example because
        // it belongs to another category, the index stays 0.
        if (titleDestination != null) {
            for (index in 0 until unmanagedTitles.size) {
                val t = unmanagedTitles[index]
                if (t.objectId == titleDestination!!.objectId) {
                    currentTitleIndex = index
                    break
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        context?.let { ctx ->
            mRootActivity?.let { rootActivity ->
                val appConfiguration = rootActivity.appConfiguration

                // onDown returns true so the detector keeps receiving the rest of the gesture.
                val gestureListener = object :  GestureDetector.SimpleOnGestureListener(){
                    override fun onDown(e: MotionEvent): Boolean {
                        return true
                    }

                    // Every scroll marks the gesture as scrolled, but only mostly vertical moves
                    // shift the header. For example, with a marketing height of 200, an offset of
                    // -150 and a distanceY of 80, the offset becomes -230 and is clamped to -200.
                    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                        KSKioskTitleFragment.setDidScrollInLastGesture(true)
                        if (abs(distanceX) < abs(distanceY)) {
                            scrollOffset -= Math.round(distanceY)
                            val minOffset = -marketingViewHeight
                            when {
                                scrollOffset < minOffset -> scrollOffset = minOffset
                                scrollOffset > 0 -> scrollOffset = 0
                            }
                            headerLayout?.let { header -> header.y = scrollOffset.toFloat() }
                            viewPager?.let { pager -> pager.y = (scrollOffset + headerHeight).toFloat() }
                        }
                        return true
                    }
                }
                val gestureDetector = GestureDetector(rootActivity, gestureListener)

                // Root view that passes every touch to the gesture detector before normal
                // dispatch, so child pages still receive the events; ACTION_DOWN resets the scroll
                // flag for the new gesture.
                val v = object : FrameLayout(rootActivity) {
                    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
                        if (ev.action == MotionEvent.ACTION_DOWN) { KSKioskTitleFragment.setDidScrollInLastGesture(false) }
                        gestureDetector.onTouchEvent(ev)
                        return super.dispatchTouchEvent(ev)
                    }

                    // Recomputes the positions on every measure pass. The pager height is the
                    // parent height minus the header height plus the marketing height, so it still
                    // reaches the bottom when fully scrolled: with a parent of 1000, a header of
                    // 300 and marketing of 200, the pager is 900 tall, and at offset -200 it sits
                    // at y 100.
                    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                        val parentHeight = MeasureSpec.getSize(heightMeasureSpec)
                        val parentWidth = MeasureSpec.getSize(widthMeasureSpec)

                        // A new width, such as after rotation, resets the offset. containerWidth
                        // is updated before the height getters below measure with it.
                        if (parentWidth != containerWidth) {
                            scrollOffset = 0
                            containerWidth = parentWidth
                        }

                        headerLayout?.let { header -> header.y = scrollOffset.toFloat() }
                        viewPager?.let { pager ->
                            pager.y = (scrollOffset + headerHeight).toFloat()
                            val lp = pager.layoutParams
                            lp.height = parentHeight - headerHeight + marketingViewHeight
                        }

                        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
                    }
                }
                v.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                v.setBackgroundColor(appConfiguration.themeMainBackgroundColor())


                // The header holds the marketing container and then the tabs. It is added to the
                // frame before the pager, which is placed below it through its y value rather than
                // through layout.
                headerLayout = LinearLayout(ctx).apply {
                    orientation = LinearLayout.VERTICAL
                    layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                }
                v.addView(headerLayout)

                marketingContainer = LinearLayout(ctx).apply {
                    orientation = LinearLayout.VERTICAL
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                headerLayout?.addView(marketingContainer)

                refreshMarketingView()

                tabLayout = CustomTabLayout(ctx)
                headerLayout?.addView(tabLayout)

                viewPager = ViewPager(ctx).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    setBackgroundColor(Color.WHITE)
                    // Every instance shares one generated id, which gives the adapter's child
                    // fragments a container to attach to.
                    id = pagerViewId
                    // Each adapter call reads unmanagedTitles directly, so the count and the items
                    // stay consistent after the list is replaced and notifyDataSetChanged runs.
                    adapter = object : FragmentStatePagerAdapter(childFragmentManager) {
                        override fun getItem(position: Int): Fragment {
                            return KSKioskTitleFragment.newInstance(unmanagedTitles[position])
                        }

                        override fun getCount(): Int {
                            return unmanagedTitles.size
                        }

                        override fun getPageTitle(position: Int): CharSequence? {
                            return unmanagedTitles[position].name
                        }
                    }
                }
                v.addView(viewPager)


                // Registered here and removed in onDestroyView, matching the lifetime of the view.
                titles?.addChangeListener(this)

                // Only an index above 0 needs applying because the pager starts at page 0; -1
                // marks the index as consumed.
                if (currentTitleIndex > 0) {
                    viewPager?.setCurrentItem(currentTitleIndex, false)
                    lastSelectedIndex = currentTitleIndex
                    currentTitleIndex = -1
                }

                // With autoRefresh set to true, the tabs rebuild when the adapter changes. The
                // added page listener records the selection and posts KIOSK_PRESENT_TITLE for the
                // new page.
                tabLayout?.let { layout ->
                    layout.setupWithViewPager(viewPager, true)

                    viewPager?.addOnPageChangeListener(object : TabLayout.TabLayoutOnPageChangeListener(layout) {
                        override fun onPageSelected(position: Int) {
                            super.onPageSelected(position)
                            lastSelectedIndex = position
                            if (mRootActivity != null) {
                                val details: MutableMap<String, Any> = HashMap(1)
                                details["title"] = unmanagedTitles[position]
                                mRootActivity!!.getKSEvents().onNext(KSEvent(KSEvent.Event.KIOSK_PRESENT_TITLE, details))
                            }
                        }
                    })
                }

                updateTabLayoutVisibility()

                // A loading view covers an empty pager; hideLoadingIfTitles hides it after a
                // refresh that brings titles.
                if (unmanagedTitles.isEmpty()) {
                    loadingView = KSLoadingView(rootActivity).apply {
                        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    }
                    v.addView(loadingView)
                }

                observeCarousel()

                return v
            }
        }
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        mRootActivity?.removeOnMarketingViewChangeListener(this)
    }

    /**
     * Keeps the pager position so that the recreated view opens on the same page.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        titles?.removeChangeListener(this)
        if (viewPager != null) {
            currentTitleIndex = viewPager?.currentItem!!
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("TITLE_OBJECTID", selectedTitleId)
        if (category != null) outState.putString("CATEGORY_OBJECTID", category!!.objectId)
        // Keep the favorites mode, since the saved state replaces the arguments on restore
        outState.putBoolean("IS_FAVORITE", arguments?.getBoolean("IS_FAVORITE", false) ?: false)
    }

    override fun onStart() {
        super.onStart()

        // Ticks every five seconds until STOP, then refreshes on the main thread because the
        // refresh touches views.
        Flowable.interval(5, 5, TimeUnit.SECONDS).repeat()
            .compose(bindUntilEvent(FragmentEvent.STOP))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { aLong -> refreshTitlesIfChanged() }

        context?.let { activity?.title = getTitle(it) }

        mRootActivity?.let { rootActivity ->
            val eventHandler = rootActivity.getKSEvents()
            category?.let {
                val details: MutableMap<String, Any> = HashMap(1)
                details["category"] = it
                eventHandler.onNext(KSEvent(KSEvent.Event.KIOSK_PRESENT_CATEGORY, details))
            }

            // Checks the index against the current list size before posting the present-title
            // event, since the list may have shrunk.
            if (lastSelectedIndex < unmanagedTitles.size) {
                val details: MutableMap<String, Any> = HashMap(1)
                details["title"] = unmanagedTitles[lastSelectedIndex]
                eventHandler.onNext(KSEvent(KSEvent.Event.KIOSK_PRESENT_TITLE, details))
            }
        }
    }

    /**
     * Measures the header on each call at the exact container width with an unspecified height,
     * then returns the measured height, or 0 without a header.
     */
    @get:Size
    val headerHeight: Int
        get() {
            headerLayout?.let { header ->
                header.measure(View.MeasureSpec.makeMeasureSpec(containerWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
                return header.measuredHeight
            }
            return 0
        }

    /**
     * Returns 0 when there is no marketing view or root activity, and then the header cannot
     * slide. A configured height of WRAP_CONTENT maps to a height spec of 0, which is UNSPECIFIED
     * mode; any other height is measured EXACTLY.
     */
    @get:Size
    val marketingViewHeight: Int
        get() {
            marketingView?.let { mv ->
                mRootActivity?.let { rootActivity ->
                    val appConfig = rootActivity.getAppConfiguration()
                    val mvRefHeight = appConfig.marketingViewHeightForCategory(rootActivity.applicationContext, category)
                    val mvMeasuredHeight = if (mvRefHeight == ViewGroup.LayoutParams.WRAP_CONTENT) 0 else View.MeasureSpec.makeMeasureSpec(mvRefHeight, View.MeasureSpec.EXACTLY)
                    mv.measure(View.MeasureSpec.makeMeasureSpec(containerWidth, View.MeasureSpec.EXACTLY), mvMeasuredHeight)
                    return mv.measuredHeight
                }
            }
            return 0
        }

    /**
     * Only raises the flag; the periodic refresh does the copying, so several changes between
     * ticks trigger a single reload.
     */
    override fun onChange(element: RealmResults<KCTitle>?) {
        titlesChanged = true
    }

    /**
     * Clears the container, picks a view from the configuration or none when the view is for
     * logged-out members only and a member is logged in, then adds the chosen view with its
     * configured height.
     */
    private fun refreshMarketingView() {
        if (marketingContainer != null && mRootActivity != null) {
            if (marketingContainer?.childCount!! > 0) {
                marketingContainer?.removeAllViews()
            }
            val appConfiguration = mRootActivity!!.appConfiguration
            // If the view is only for members who are not logged in and one is logged in, no
            // view is shown.
            if (!appConfiguration.marketingViewShowedOnlyIfNotLogged() || KCMember.getMainAuthenticatedMember() == null) {
                marketingView = appConfiguration.marketingViewForCategory(mRootActivity!!, category)
            } else {
                marketingView = null
            }
            marketingView?.let { mv ->
                if (mv.parent != null) {
                    val parentViewGroup = mv.parent
                    if (parentViewGroup is ViewGroup) {
                        parentViewGroup.removeView(mv)
                    }
                }

                // A listener supplied with the view is kept; only a view without one gets the
                // empty handler.
                if (!mv.hasOnClickListeners()) {
                    mv.setOnClickListener { onMarketingClick(it) }
                }

                val marketingViewheightLP = appConfiguration.marketingViewHeightForCategory(mRootActivity!!, category)
                mv.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, marketingViewheightLP)

                marketingContainer?.addView(mv)
            }
        }
    }

    fun onMarketingClick(v: View) {
        // Empty listener: clicks on the marketing view are consumed without action
    }

    private fun hideLoadingIfTitles() {
        if (unmanagedTitles.isNotEmpty()) {
            loadingView?.let { loadingView ->
                loadingView.visibility = View.GONE
            }
        }
    }

    override fun onMarketingViewChange() {
        refreshMarketingView()
    }

    /**
     * Tabs are shown only when there is more than one title; with zero or one title they are GONE.
     */
    private fun updateTabLayoutVisibility() {
        if (tabLayout != null) {
            if (unmanagedTitles.size > 1) {
                tabLayout?.visibility = View.VISIBLE
            } else {
                tabLayout?.visibility = View.GONE
            }
        }
    }

    /**
     * titles is non-null here because onCreate always assigns it, falling back to all catalog
     * titles. Resetting the flag last means a failure partway through leaves it set for the next
     * tick.
     */
    private fun refreshTitlesIfChanged() {
        if (titlesChanged) {
            unmanagedTitles = Utils.getRealmInstance().copyFromRealm(titles!!)
            viewPager?.let { vp -> vp.adapter!!.notifyDataSetChanged() }

            updateTabLayoutVisibility()
            hideLoadingIfTitles()

            titlesChanged = false
        }
    }

    /**
     * Observes with the view lifecycle, so the observer ends with the view; any carousel emission
     * rebuilds the marketing view.
     */
    private fun observeCarousel(){
        viewModel.carouselLiveData?.observe(viewLifecycleOwner, Observer { this.onCarouselChanged(it) })
    }

    private fun onCarouselChanged(list: RealmResults<*>?) {
        onMarketingViewChange()
    }

    //----------------------------------------------------------------------------------------------------
    // region Public methods
    // ----------------------------------------------------------------------------------------------------

    companion object {

        /**
         * Generated once and reused by every pager instance.
         */
        val pagerViewId: Int = View.generateViewId()

        @JvmStatic
        fun newInstance(category: KCCategory?, selectedTitle: KCTitle?): KSTitlePagerFragment {
            val fragment = KSTitlePagerFragment()
            val data = Bundle()
            if (category != null) {
                data.putString("CATEGORY_OBJECTID", category.objectId)
            }
            if (selectedTitle != null) {
                data.putString("TITLE_OBJECTID", selectedTitle.objectId)
            }
            data.putBoolean("IS_FAVORITE", false)
            fragment.arguments = data
            return fragment
        }

        @JvmStatic
        fun newFavoriteInstance(selectedTitle: KCTitle?): KSTitlePagerFragment {
            val fragment = KSTitlePagerFragment()
            val data = Bundle()
            data.putBoolean("IS_FAVORITE", true)
            data.putString("TITLE_OBJECTID", selectedTitle!!.objectId)
            fragment.arguments = data
            return fragment
        }
    }

    // endregion
}
