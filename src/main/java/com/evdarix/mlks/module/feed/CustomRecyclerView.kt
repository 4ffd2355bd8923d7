package com.evdarix.mlks.module.feed

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class CustomRecyclerView : RecyclerView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs
    )

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int)
            : super(context, attrs, defStyle)

    /**
     * feedPosition is the position of the feed in the current creation
     */
    var feedPosition: Int = 0

    /**
     * Stores the last fully visible item in FeedPagerAdapter.mapScrollPosition, keyed by
     * feedPosition. A non-linear layout manager stores 0. If no item is fully visible,
     * RecyclerView.NO_POSITION (-1) is stored.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val layoutManager = this.layoutManager
        var lastVisiblePosition = 0
        if (layoutManager is LinearLayoutManager) {
            //Retain current position so that you can restore to it later
            lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()
        }
        FeedPagerAdapter.mapScrollPosition.put(feedPosition, lastVisiblePosition)

        return super.onSaveInstanceState()
    }

}
