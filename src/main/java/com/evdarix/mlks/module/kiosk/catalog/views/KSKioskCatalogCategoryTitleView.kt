/*
 * Stacks a cover over a one-line name for one title in a catalogue row. Setting title updates
 * both: the name from the title, and the cover from the last issue KSIssue finds for it. recycle
 * passes through to the cover, and the row's adapter calls it when the cell is recycled.
 */
package com.evdarix.mlks.module.kiosk.catalog.views

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evdarix.lib.mlkc.model.KCTitle
import com.evdarix.mlks.core.KSRootActivity
import com.evdarix.mlks.core.ui.issue.KSCoverView
import com.evdarix.mlks.core.utilities.model.KSIssue

/**
 * A title in the catalogue: the cover of its latest issue and its name.
 */
class KSKioskCatalogCategoryTitleView(val activity: KSRootActivity) : LinearLayout(activity) {

    private val coverView = KSCoverView(activity, 1)
    /**
     * The name stays on a single line and is cut with an ellipsis at the end, so a long name does
     * not grow the cell.
     */
    private val nameView = TextView(activity).apply {
        gravity = Gravity.CENTER_HORIZONTAL
        setSingleLine()
        ellipsize = TextUtils.TruncateAt.END
    }

    /**
     * Assigning null clears the name and passes null to setIssue.
     */
    var title: KCTitle? = null
        set(value) {
            field = value
            nameView.text = value?.name
            coverView.setIssue(value?.let { KSIssue.getLastIssue(activity, it) })
        }

    init {
        orientation = VERTICAL
        val spacing = activity.appConfiguration.themeDefaultSpacing(activity)
        setPadding(spacing, spacing, spacing, spacing)
        // Height 0 with weight 1 lets the cover fill whatever height the name leaves.
        addView(coverView, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        addView(nameView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun recycle() {
        coverView.recycle()
    }

    class Holder(val titleView: KSKioskCatalogCategoryTitleView) : RecyclerView.ViewHolder(titleView as View)
}
