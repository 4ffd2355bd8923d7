/*
 * Pages through one feed's enabled articles, newest first, starting at a chosen article. onCreate
 * opens a Realm, copies the feed's articles into a plain list and sets the activity title from the
 * feed. onCreateView must come after it, because the adapter is built from that list.
 * onViewCreated then jumps to the selected article, and each page selection calls triggerLigatus
 * on the adapter and posts an RSS_FEED_ARTICLE event. The page listener and adapter are released
 * in onDestroyView, and the Realm in onDestroy.
 */
package com.evdarix.mlks.module.feed.article

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.evdarix.lib.mlkc.model.feed.KCFeed
import com.evdarix.lib.mlkc.model.feed.KCFeedArticle
import com.evdarix.lib.mlkc.utilities.Utils
import com.evdarix.mlks.R
import com.evdarix.mlks.core.events.KSEvent
import com.evdarix.mlks.module.base.KSFragment
import io.realm.Realm
import io.realm.Sort

class KSArticlePagerFragment : KSFragment(), ViewPager.OnPageChangeListener {
    lateinit var viewPager: ViewPager
    lateinit var adapter: ArticlePagerAdapter
    lateinit var articles: List<KCFeedArticle>
    lateinit var realm: Realm

    companion object {
        val EXTRA_FEED_MID = "EXTRA_FEED_MID"
        val EXTRA_SELECTED_ARTICLE_MID = "EXTRA_SELECTED_ARTICLE_MID"

        fun newInstance(feedMid: String, selectedArticleMid: String): KSArticlePagerFragment {
            return KSArticlePagerFragment().apply {
                arguments = Bundle().apply {
                    this.putString(EXTRA_FEED_MID, feedMid)
                    this.putString(EXTRA_SELECTED_ARTICLE_MID, selectedArticleMid)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        realm = Utils.getRealmInstance()
        val feedMid = arguments?.getString(EXTRA_FEED_MID)
        // copyFromRealm detaches the results, so the list stays readable after onDestroy closes
        // the Realm. Sorting descending puts the newest publicationDate at index 0, and rows with
        // disabled set are left out.
        articles = realm.copyFromRealm(realm.where(KCFeedArticle::class.java).equalTo("feed.mid", feedMid)
                .equalTo("disabled", false)
                .findAll()
                .sort("publicationDate", Sort.DESCENDING))

        realm.where(KCFeed::class.java)
                .equalTo("mid", feedMid)
                .findFirst()
                ?.let { feed ->
                    activity?.title = feed.title
                }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Without a root activity no view is built, so the pager, adapter and listener are never
        // set.
        if (mRootActivity == null) {
            return null
        }

        val rootView = inflater.inflate(R.layout.feed_article_pager, container, false)

        viewPager = rootView.findViewById(R.id.pager)
        adapter = ArticlePagerAdapter(childFragmentManager, articles)
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(this)

        return rootView
    }

    override fun onDestroy() {
        if (this::realm.isInitialized) {
            realm.close()
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        viewPager.removeOnPageChangeListener(this)
        adapter.clear()
        super.onDestroyView()
    }

    override fun onPageScrollStateChanged(state: Int) { }
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }

    override fun onPageSelected(position: Int) {
        // Positions map straight onto articles because the adapter was built from this same list.
        val item = articles[position]
        adapter.triggerLigatus(position)
        postArticleEvent(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val selectedArticleId: String? = arguments?.getString(EXTRA_SELECTED_ARTICLE_MID)
        selectedArticleId?.let {
            // Each match moves the pager without animation; for mids [a, b, c] with b selected,
            // indexOf gives 1.
            articles.forEach({
                if (it.mid == selectedArticleId)
                    viewPager.setCurrentItem(articles.indexOf(it), false)
            })
        }
    }

    fun postArticleEvent(article: KCFeedArticle?) {
        // The event goes out only when both the article and its feed are present, and it carries
        // both under the keys KCFeedArticle and KCFeed.
        article?.let { a ->
            a.feed?.let {
                rootActivity.ksEvents.onNext(KSEvent(KSEvent.Event.RSS_FEED_ARTICLE, HashMap<String, Any>(2).apply {
                    this["KCFeedArticle"] = a
                    this["KCFeed"] = it
                }))
            }
        }
    }
}
