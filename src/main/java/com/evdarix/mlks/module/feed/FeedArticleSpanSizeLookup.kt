package com.evdarix.mlks.module.feed

import androidx.recyclerview.widget.GridLayoutManager
import com.evdarix.mlks.core.KSRootActivity
import com.evdarix.mlks.utils.Utils

/**
 * The feed's grid has two columns on large screens, where the first article takes the whole row
 * (span 2, the double layout); every article takes one column elsewhere.
 */
class FeedArticleSpanSizeLookup(private val rootActivity: KSRootActivity) : GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position: Int): Int =
        if (position == 0 && Utils.isLargeScreen(rootActivity)) 2 else 1
}
