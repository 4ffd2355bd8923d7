/*
 * Shows one page of article blocks as a nested list and drives the navigation from it. bindData
 * swaps the page's scroll and touch listeners, submits the page's blocks to the block adapter,
 * then calls refresh. refresh copies the page's reading settings onto every block and runs each
 * block's callback. Scrolling reports true or false to the navigation listener, and a tap on empty
 * space reports null.
 */
package reader.viewholders

import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.article.adapters.ArticleBlockAdapter
import app.article.adapters.ArticlePageAdapter
import app.binding.ArticlesRecyclerBinding
import app.article.model.ArticleItems

class ArticlesPageNativeViewHolder(view: View) :
    ArticlePageAdapter.PageViewHolder(view) {

    private val binding = ArticlesRecyclerBinding.bind(view)

    /**
     * There is one block adapter per holder. It is attached to the recycler once in init and
     * reused for every page bound here.
     */
    private val adapter = ArticleBlockAdapter()

    /** The listeners of the page last bound, removed when the holder is bound to another page. */
    private var scrollListener: PageScrollListener? = null
    private var touchListener: PageTouchListener? = null

    init {
        binding.recycler.adapter = adapter
    }

    override fun bindData(model: ArticlePageAdapter.PageItem) {
        if (model !is ArticleItems) {
            Log.e(TAG, "onModelBound: model wrong type $model")
            return
        }

        binding.recycler
            .apply {
                // The old listeners are removed first. They hold the previous page's model, so
                // keeping them would send events to that page's listener and add another pair on
                // every rebind.
                scrollListener?.let { removeOnScrollListener(it) }
                touchListener?.let { removeOnItemTouchListener(it) }
                scrollListener = PageScrollListener(model).also { addOnScrollListener(it) }
                touchListener = PageTouchListener(model).also { addOnItemTouchListener(it) }
            }

        adapter.submitList(model.items)

        refresh(model)
    }

    override fun refresh(model: ArticlePageAdapter.PageItem) {
        if (model !is ArticleItems) {
            Log.e(TAG, "onModelUpdated: model wrong type $model")
            return
        }

        // Settings are written onto the block items themselves, so block holders read them in
        // their own refresh. A block without a callback keeps the new values until it is next
        // bound.
        model.items.forEach {
            it.onToggleNavListener = model.onToggleNavListener
            it.lineSpacingMultiplier = model.lineSpacingMultiplier
            it.textSizeMultiplier = model.textSizeMultiplier
            it.displayMode = model.displayMode

            it.callback?.invoke()
        }
    }

    class PageScrollListener(
        private val model: ArticlePageAdapter.PageItem
    ) : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // For example, a dy of 12 sends true, while a dy of -12 or 0 sends false.
            model.onToggleNavListener?.invoke(dy > 0)
        }
    }

    class PageTouchListener(
        private val model: ArticlePageAdapter.PageItem
    ) : RecyclerView.OnItemTouchListener {
        // A tap outside of any child toggles the navigation and consumes the event
        override fun onInterceptTouchEvent(recyclerView: RecyclerView, motionEvent: MotionEvent): Boolean {
            // Only the final ACTION_UP and its position are tested, so a drag that ends over empty
            // space also passes this check.
            if (motionEvent.action == MotionEvent.ACTION_UP && recyclerView.findChildViewUnder(motionEvent.x, motionEvent.y) == null) {
                model.onToggleNavListener?.invoke(null)
                return true
            }
            return false
        }

        /**
         * Intercepted events need no further handling, so both remaining callbacks are empty.
         */
        override fun onTouchEvent(recyclerView: RecyclerView, motionEvent: MotionEvent) {}

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
    }

    companion object {
        val TAG = ArticlesPageNativeViewHolder::class.java.simpleName
    }
}
