/*
 * Lists one title's issues for the version the user reads. onCreateView looks the title up by the
 * mid in its arguments, asks KcVersionManager for the user's version and calls showVersion.
 * showVersion queries that version's local issues newest first, listens for changes and asks the
 * platform for them; each change redraws the grid. Picking another version in the front cell
 * stores it in preferences and shows it the same way. Taps go through open, which ignores them
 * while the shared scrolledInLastGesture flag is set.
 */
package com.evdarix.mlks.module.kiosk.title

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evdarix.dependencyinjection.manager.KcVersionManager
import com.evdarix.lib.mlkc.context.RequestContext
import com.evdarix.lib.mlkc.model.KCIssue
import com.evdarix.lib.mlkc.model.KCTitle
import com.evdarix.lib.mlkc.model.KCVersion
import com.evdarix.lib.mlkc.utilities.Utils
import com.evdarix.mlks.core.ui.issue.KSFrontIssueView
import com.evdarix.mlks.core.ui.issue.KSIssueView
import com.evdarix.mlks.module.base.KSFragment
import com.evdarix.mlks.utils.KSActionsUtils
import io.realm.RealmChangeListener
import io.realm.RealmResults
import io.realm.Sort

/**
 * A title's page of the kiosk: the latest issue of the version the user reads in front, the older
 * ones in a grid under it. The issues are fetched from the platform when the page opens; a tap
 * (not ending a scroll of the pager's header) opens, downloads or buys the issue.
 */
class KSKioskTitleFragment : KSFragment(), RealmChangeListener<RealmResults<KCIssue>> {

    /**
     * Stays null when the title or its version is not found.
     */
    private var issues: RealmResults<KCIssue>? = null
    private var recyclerView: RecyclerView? = null

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // Zero when there are no results or they are no longer valid, so the grid then shows
        // nothing.
        override fun getItemCount(): Int = issues?.takeIf { it.isValid }?.size ?: 0

        // Results are sorted by date descending, so position 0, the front cell, holds the newest
        // issue.
        override fun getItemViewType(position: Int): Int = if (position == 0) FRONT else CELL

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val activity = getRootActivity()
            val configuration = activity.appConfiguration
            return if (viewType == FRONT) {
                val front = KSFrontIssueView(activity)
                // -1 is MATCH_PARENT: full width, with the configured front height.
                front.layoutParams = ViewGroup.LayoutParams(-1, configuration.frontIssueViewHeight(activity))
                // The small layout has no action button: the cover acts for it.
                front.coverView.setOnClickListener { open(front.issue, front.coverView.imageView) }
                front.setOnSelectVersionListener { version -> selectVersion(version) }
                KSFrontIssueView.Holder(front)
            } else {
                val issueView = KSIssueView(activity)
                issueView.layoutParams = ViewGroup.LayoutParams(-1, configuration.issueViewCellHeight(activity))
                // issueView.issue is read when the cell is tapped, not when it is created.
                issueView.setOnClickListener { open(issueView.issue, issueView.getmCoverView().imageView) }
                KSIssueView.Holder(issueView)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // getItemCount is zero while issues is null, so this runs only when results are
            // present.
            val issue = issues?.get(position)
            when (holder) {
                is KSFrontIssueView.Holder -> holder.headerView.setIssue(issue)
                is KSIssueView.Holder -> holder.issueView.setIssue(issue)
            }
        }

        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            when (holder) {
                is KSFrontIssueView.Holder -> holder.headerView.recycle()
                is KSIssueView.Holder -> holder.issueView.recycle()
            }
        }
    }

    private fun open(issue: KCIssue?, imageView: android.widget.ImageView) {
        // Skips a null issue and any tap that ends a gesture which scrolled the header.
        if (issue != null && !scrolledInLastGesture) {
            KSActionsUtils.requestIssueContent(getRootActivity(), issue, RequestContext.none(), imageView)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val activity = getRootActivity()
        // requireArguments throws when the fragment was not created through newInstance.
        val titleMid = requireArguments().getString(ARG_TITLE_MID)
        val realm = Utils.getRealmInstance()
        // findFirst gives null when no title has this mid, and then no version is shown.
        val title = realm.where(KCTitle::class.java).equalTo("mid", titleMid).findFirst()
        // This runs before the RecyclerView exists, because showVersion needs only the adapter
        // field.
        title?.let { KcVersionManager.getUserVersion(activity, it) }?.let { showVersion(it) }
        // Screen width divided by cell width, at least 1. For example, 1080 px with 300 px cells
        // gives 3; a cell wider than the screen gives 0, raised to 1.
        val columns = maxOf(1, resources.displayMetrics.widthPixels / activity.appConfiguration.issueViewCellWidth(activity))
        val layoutManager = GridLayoutManager(activity, columns)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // The front cell spans every column, and each other issue takes one.
            override fun getSpanSize(position: Int): Int = if (position == 0) columns else 1
        }
        val list = RecyclerView(activity)
        list.layoutManager = layoutManager
        list.adapter = adapter
        list.setBackgroundColor(activity.appConfiguration.themeMainBackgroundColor())
        recyclerView = list
        return list
    }

    /** The version's issues, newest first, fetched again from the platform. */
    private fun showVersion(version: KCVersion) {
        // Detaches from the previous version's results so their changes no longer redraw this
        // grid.
        issues?.removeChangeListener(this)
        // Add-ins are left out.
        issues = Utils.getRealmInstance().where(KCIssue::class.java)
            .equalTo("parentVersion.objectId", version.objectId)
            .equalTo("isAddIn", false)
            .findAll().sort("date", Sort.DESCENDING)
        // Later changes to these results reach the grid through onChange.
        issues?.addChangeListener(this)
        adapter.notifyDataSetChanged()
        // The listener is already in place when the fetch starts.
        KCVersion.fetchIssues(getRootActivity().kcContext, version)
    }

    /** The version picked becomes the user's version of the title (KcVersionManager.getUserVersion reads it). */
    private fun selectVersion(version: KCVersion) {
        // A version without a parent title is ignored: nothing is stored and the grid is
        // unchanged.
        val title = version.parentTitle ?: return
        // The key is the prefix plus the title's mid, and the value is the version's mid. apply
        // writes to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
            .putString(KcVersionManager.SP_VERSION_PREFIX + title.mid, version.mid).apply()
        showVersion(version)
    }

    override fun onChange(results: RealmResults<KCIssue>) {
        // Any change to the results redraws the whole grid.
        adapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        // Stops callbacks once the view is gone. The results stay referenced until showVersion
        // replaces them.
        issues?.removeChangeListener(this)
        recyclerView = null
        super.onDestroyView()
    }

    companion object {
        private const val ARG_TITLE_MID = "TITLE_MID"
        private const val FRONT = 0
        private const val CELL = 1

        /** Whether the touch gesture that just ended scrolled the pager's header. */
        private var scrolledInLastGesture = false

        /**
         * The flag lives in the companion, so one value serves every instance of this fragment,
         * and open reads it before acting.
         */
        @JvmStatic
        fun setDidScrollInLastGesture(didScroll: Boolean) {
            scrolledInLastGesture = didScroll
        }

        @JvmStatic
        fun newInstance(title: KCTitle): KSKioskTitleFragment = KSKioskTitleFragment().apply {
            // Only the mid is stored, and onCreateView queries the title again by it.
            arguments = Bundle().apply { putString(ARG_TITLE_MID, title.mid) }
        }
    }
}
