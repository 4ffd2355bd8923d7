/*
 * Runs the feed screen: a ViewPager fed by FeedPagerAdapter plus a TabLayout, both filled from a
 * Realm query of enabled feeds sorted by position. onCreateView builds the pager from a snapshot
 * of that query. onViewCreated adds the GDPR view, shows the progress bar while no feeds exist,
 * subscribes to Realm change sets, posts the first feed's RSS_FEED event once, and selects either
 * the feed named in the arguments or the remembered page. Selecting a tab posts the event for its
 * feed, and page changes record the position in companion state that outlives the fragment.
 * onDestroyView clears subscriptions and listeners, and onDestroy closes the Realm that owns
 * feedResults.
 */
package com.evdarix.mlks.module.feed

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.evdarix.lib.mlkc.dependencies.managers.IFeedsManager
import com.evdarix.lib.mlkc.model.feed.KCFeed
import com.evdarix.lib.mlkc.utilities.Utils
import com.evdarix.lib.mlkc.utilities.logger.Log
import com.evdarix.mlks.R
import com.evdarix.mlks.core.KSApplication
import com.evdarix.mlks.core.events.KSEvent
import com.evdarix.mlks.module.base.KSFragment
import com.evdarix.mlks.utils.GDPRUtils
import com.evdarix.mlks.utils.ViewUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

class KSFeedPagerFragment : KSFragment(), ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener {
    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout
    private lateinit var feedsManager: IFeedsManager
    private lateinit var pagerAdapter: FeedPagerAdapter
    private lateinit var disposables: CompositeDisposable
    lateinit var progressBar: ProgressBar
    private var initialFeedSelected = false
    /**
     * Opened when the fragment is constructed, and feedResults is queried from it straight away;
     * it is closed in onDestroy.
     */
    var realm: Realm = Utils.getRealmInstance()
    private val feedResults: RealmResults<KCFeed> = realm.where(KCFeed::class.java)
            .equalTo("disabled", false)
            .sort("position", Sort.ASCENDING)
            .findAll()

    companion object {
        val TAG: String = KSFeedPagerFragment::class.java.simpleName
        // Companion state lives as long as the process, so a new fragment instance reopens the
        // page last viewed.
        var CURRENT_FEED_POSITION: Int = 0
        var REFRESH_TIMER_CURRENT: Long = 0
        // 5 * 60 * 1000 = 300000 milliseconds, that is, five minutes.
        val REFRESH_TIMER_MAX = (5 * 60 * 1000).toLong()
        const val EXTRA_SELECTED_FEED_MID = "EXTRA_SELECTED_FEED_MID"

        fun newInstance(selectedFeedMid: String): com.evdarix.mlks.module.feed.KSFeedPagerFragment {
            val fragment = com.evdarix.mlks.module.feed.KSFeedPagerFragment()
            val args = Bundle()
            args.putString(EXTRA_SELECTED_FEED_MID, selectedFeedMid)
            fragment.arguments = args
            return fragment
        }
    }

    fun subscribeToFeedChanges(feeds: List<KCFeed>) {
        val fragment = this
        // Each emission is compared with the list passed in, and an equal collection changes
        // nothing; otherwise the tabs, pages and progress bar follow the new collection.
        val disposable = feedResults.asChangesetObservable()
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ feedsChange ->
                    Log.d(TAG, "onFeedsChanged: onNext: initial:" + feeds.size + " new:" + feedsChange.collection.size)
                    if (feedsChange.collection == feeds) {
                        //do nothing
                        return@subscribe
                    }
                    // Update feed tabs
                    fragment.updateTabVisibility(feedsChange.collection)
                    // The adapter then holds the live results, and its setter calls
                    // notifyDataSetChanged so the pages are rebuilt.
                    fragment.pagerAdapter.feeds = feedsChange.collection
                    updateProgressVisibility(feedsChange.collection)
                }, { throwable ->
                    Log.e(TAG, "onFeedsChanged: onError: " + throwable)
                    throwable.printStackTrace()

                })
        // Relies on onCreateView having created disposables; the subscription ends when
        // onDestroyView clears it.
        disposables.add(disposable)
    }

    private fun updateProgressVisibility(feeds: List<KCFeed>) {
        if (feeds.isNotEmpty()) {
            ViewUtils.switchVisibility(progressBar, View.GONE)
        } else {
            ViewUtils.switchVisibility(progressBar, View.VISIBLE)
        }
    }

    /**
     * A negative index, as selectFeedById produces when nothing matched, leaves the current
     * selection alone. Selecting the tab also fires onTabSelected, which may post a feed event.
     */
    private fun selectPage(index: Int) {
        if (index >= 0) {
            CURRENT_FEED_POSITION = index
            viewPager.setCurrentItem(index, false)
            tabLayout.getTabAt(index)?.select()
        }
    }

    fun selectFeedById(feedId: String) {
        val fragment = this
        // The callbacks handle a found feed, an error, and completion without a value, the last
        // one only being logged.
        val disposable = feedsManager.getFeedFromId(feedId).subscribe({ feedCollection ->
            var index = -1

            // Matches by mid against the live results; for example, a match at index 2 selects
            // page 2, and no match leaves -1.
            for (i in fragment.feedResults.indices) {
                if (fragment.feedResults[i]?.mid == feedCollection?.mid) {
                    index = i
                    break
                }
            }
            fragment.selectPage(index = index)

        }, { throwable ->
            Log.e(KSFeedPagerFragment.TAG, throwable.message)
        }, {
            Log.d(KSFeedPagerFragment.TAG, "no feed found for the selected id: " + feedId)
        })
        disposables.add(disposable)
    }

    /**
     * This method is called when the fragment is first created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Update Idfa
        rootActivity.appConfiguration.updateIdfa(rootActivity)
    }

    /**
     * This method is called when the View of the fragment is created.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With no root activity, no view is built, and disposables and the adapter stay
        // uninitialised.
        val activity = mRootActivity ?: return null
        disposables = CompositeDisposable()
        val ksApplication = rootActivity.application as KSApplication
        feedsManager = ksApplication.dependencies.feedsManager
        val view = inflater.inflate(R.layout.feed_pager_fragment, container, false)
        viewPager = view.findViewById<ViewPager>(R.id.viewpager)
        progressBar = view.findViewById<ProgressBar>(R.id.progressLoading)
        tabLayout = view.findViewById<TabLayout>(R.id.tablayout)
        tabLayout.addOnTabSelectedListener(this)
        ViewUtils.setIndterminateProgressColor(progressBar, ContextCompat.getColor(activity, R.color.theme_primary))
        pagerAdapter = FeedPagerAdapter(this, activity, activity.applicationContext)
        viewPager.adapter = pagerAdapter
        viewPager.addOnPageChangeListener(this)
        // A plain copy of the current results is used for the first tabs and pages.
        val feeds = feedResults.toList()
        updateTabVisibility(feeds)
        pagerAdapter.feeds = feeds
        return view
    }

    override fun onDestroy() {
        realm.close()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // need to remove gdpr view
        val rootView = requireView().parent
        if (rootView is ViewGroup) {
            GDPRUtils.removeView(rootView)
        }
        disposables.clear()
        tabLayout.removeOnTabSelectedListener(this)
        feedResults.removeAllChangeListeners()
        viewPager.removeOnPageChangeListener(this)
        super.onDestroyView()
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // A null tab is treated as position 0.
        val tabPosition = tab?.position ?: 0
        // Tab 0 posts nothing until the first feed's event has been posted once from onViewCreated.
        if (tabPosition > 0 || initialFeedSelected) {
            // getOrNull keeps a tab index beyond the adapter's list from throwing.
            pagerAdapter.feeds.getOrNull(tabPosition)?.let {
                postFeedSelectedEvent(it)
            }
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    /**
     * This method is called when the View of the fragment is created and initialized.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // need to add gdpr view
        val rootView = view.parent
        if (rootView is ViewGroup) {
            GDPRUtils.addGDPRUtils(rootActivity, rootView)
        }
        val feeds = feedResults.toList()
        updateProgressVisibility(feeds)
        subscribeToFeedChanges(feeds)
        // initialFeedSelected is a field, so a view recreated in the same fragment instance does
        // not post the first feed's event again.
        if (!initialFeedSelected && feeds.isNotEmpty()) {
            initialFeedSelected = true
            postFeedSelectedEvent(feeds[0])
        }


        val selectedFeedMid = arguments?.getString(EXTRA_SELECTED_FEED_MID)
        if (selectedFeedMid != null) {
            selectFeedById(selectedFeedMid)
        } else if (CURRENT_FEED_POSITION < feeds.size) {
            selectPage(CURRENT_FEED_POSITION)
        }
    }

    fun postFeedSelectedEvent(feed: KCFeed?) {
        feed?.let {
            // The feed goes under the key "KCFeed"; a null feed posts nothing.
            val args = hashMapOf<String, Any>("KCFeed" to it)
            rootActivity.ksEvents.onNext(KSEvent(KSEvent.Event.RSS_FEED, args))
        }
    }

    fun updateTabVisibility(feeds: List<KCFeed>) {
        // Tabs are hidden when there are zero or one feeds.
        if (feeds.size < 2) {
            tabLayout.visibility = View.GONE
        } else {
            tabLayout.visibility = View.VISIBLE
        }
    }

    override fun getTitle(ctx: Context): String? {
        return ctx.getString(R.string.ks_news_title)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        // Kept for the next fragment instance, which selects it in onViewCreated.
        CURRENT_FEED_POSITION = position
    }
}
