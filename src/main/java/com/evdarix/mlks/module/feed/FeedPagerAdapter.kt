/*
 * Builds one page per feed for a ViewPager, each page being a grid RecyclerView of that feed's
 * enabled articles queried from Realm. Assigning feeds refreshes the pager. instantiateItem
 * inflates a page, attaches it to the container, picks the span count, and wires up the article
 * adapter and its span lookup. It then tries to restore the scroll offset stored for that page
 * position in the shared companion map, retrying on the main thread every 200 ms while the
 * articles are still empty.
 */
package com.evdarix.mlks.module.feed

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.evdarix.lib.mlkc.model.feed.KCFeed
import com.evdarix.lib.mlkc.model.feed.KCFeedArticle
import com.evdarix.lib.mlkc.utilities.Utils
import com.evdarix.mlks.R
import com.evdarix.mlks.core.KSRootActivity
import io.realm.RealmResults
import io.realm.Sort

class FeedPagerAdapter(val host: Fragment, var rootActivity: KSRootActivity, val appContext: Context) : PagerAdapter() {


    var feeds: List<KCFeed> = emptyList<KCFeed>()
        set(feeds) {
            field = feeds
            notifyDataSetChanged()
        }

    companion object {

        /**
         * Shared by every adapter instance and keyed by page position, with the item position to
         * restore as the value; nothing in this file writes to it, and a missing key reads as 0,
         * which skips the restore.
         */
        val mapScrollPosition: SparseIntArray = SparseIntArray()

        /**
         * When the results are empty it reschedules with one fewer attempt, and scheduleScroll
         * stops at 0; starting from 6, this makes at most six delayed checks about 200 ms apart.
         * Exceptions from scrollToPosition are swallowed.
         */
        private fun restoreScrollPosition(results: RealmResults<KCFeedArticle>?, layoutManager: GridLayoutManager, scrollPosition: Int, adapter: FeedPagerAdapter, tryMax: Int) {
            val resultsCount = results?.size ?: 0
            if (resultsCount > 0) {
                try {
                    layoutManager.scrollToPosition(scrollPosition)
                } catch (e: Exception) {
                }
            } else {
                // Articles not loaded yet: try again later
                adapter.scheduleScroll(scrollPosition, results, layoutManager, tryMax - 1)
            }
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        val feed = feeds[position]

        return feed.title
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {


        val inflater = LayoutInflater.from(appContext)
        // The view is not attached here because addView attaches it explicitly below.
        val layout = inflater.inflate(R.layout.feed_page_view, container, false)

        val recyclerViewFeed = layout.findViewById<CustomRecyclerView>(R.id.recyclerView)
        val feed = feeds[position]
        recyclerViewFeed.apply {
            feedPosition = position
        }

        container.addView(layout)

        val layoutManager = GridLayoutManager(appContext, getSpanCount())
        recyclerViewFeed.layoutManager = layoutManager

        val articles = getFeedArticles(feed)
        val feedArticleAdapter = FeedArticleAdapter(host, feed, rootActivity, articles)
        recyclerViewFeed.adapter = feedArticleAdapter
        layoutManager.spanSizeLookup = feedArticleAdapter.spanSizeLookup
        // A stored value of 0 or a missing key schedules nothing, because scheduleScroll needs a
        // position greater than 0.
        val scrollPosition = mapScrollPosition.get(position, 0)
        scheduleScroll(scrollPosition, articles, layoutManager, 6)

        return layout
    }

    fun getSpanCount(): Int {
        // Large screens get two columns; the article adapter's spanSizeLookup decides how many
        // columns each item takes.
        if (com.evdarix.mlks.utils.Utils.isLargeScreen(appContext)) {
            return 2
        }

        return 1
    }

    private fun scheduleScroll(scrollPosition: Int, articles: RealmResults<KCFeedArticle>?, layoutManager: GridLayoutManager, tryMax: Int) {
        if (scrollPosition != RecyclerView.NO_POSITION && scrollPosition > 0 && tryMax > 0) {
            Handler(Looper.getMainLooper()).postDelayed({ restoreScrollPosition(articles, layoutManager, scrollPosition, this, tryMax) }, 200)
        }
    }

    private fun getFeedArticles(feed: KCFeed): RealmResults<KCFeedArticle> {
        // Only articles of this feed whose disabled flag is false; the configuration picks newest
        // publication date first, or page then position ascending.
        val articles: RealmResults<KCFeedArticle> = Utils.getRealmInstance()
                .where(KCFeedArticle::class.java)
                .equalTo("feed.mid", feed.mid)
                .equalTo("disabled", false)
                .let {
                    if(rootActivity.appConfiguration.rssOrderByPublicationDate()){
                        it.sort("publicationDate",Sort.DESCENDING)
                    }
                    else {
                        it.sort("page", Sort.ASCENDING,"position", Sort.ASCENDING)
                    }
                }.findAll()
        return articles
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The object returned by instantiateItem is the page layout itself, so it is removed as a
        // View; isViewFromObject relies on the same identity.
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return feeds.size
    }

    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view == o
    }
}
