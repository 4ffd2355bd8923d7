/*
 * Supplies one ArticleFragment per article position and keeps the fragments it created in a sparse
 * array keyed by position. Entries are removed in destroyItem, so triggerLigatus(position) reaches
 * a fragment only while the pager holds it. The first fragment this adapter creates also gets
 * triggerLigatus called once.
 */
package com.evdarix.mlks.module.feed.article

import android.util.SparseArray
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.evdarix.lib.mlkc.model.feed.KCFeedArticle

/*
 * ArticlePagerAdapter
 *
 * Pager adapter showing one ArticleFragment per article
 */
class ArticlePagerAdapter(
    fragmentManager: FragmentManager
    , private val articles: List<KCFeedArticle>)
    : FragmentStatePagerAdapter(fragmentManager) {

    /**
     * Holds only positions created in getItem and not yet destroyed.
     */
    private val fragments: SparseArray<ArticleFragment> = SparseArray()
    private var ligatusTriggered = false

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        fragments.remove(position)
        super.destroyItem(container, position, obj)
    }

    override fun getItem(position: Int): Fragment {
        val fragment = ArticleFragment.newInstance(articles[position])
        fragments.put(position, fragment)
        // The flag is set once per adapter, so later fragments are not triggered here.
        if (!ligatusTriggered) {
            ligatusTriggered = true
            fragment.triggerLigatus()
        }
        return fragment
    }

    fun clear(){
        fragments.clear()
    }

    override fun getCount(): Int = articles.size

    /**
     * Missing positions return null, and the call is skipped.
     */
    fun triggerLigatus(position: Int) {
        fragments.get(position, null)?.triggerLigatus()
    }
}
