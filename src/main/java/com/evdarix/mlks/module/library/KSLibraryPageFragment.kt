/*
 * Shows one library page as a grid of issues read from Realm: either editions kept in the library,
 * which can be multi-selected and deleted, or purchased issues, whose rights can be refreshed on a
 * timer. onCreate runs reloadIssues, which builds one query and keeps two results: allIssues,
 * without the title filter, and filteredIssues, with it, which feeds the adapter. While the
 * fragment is started, changes to allIssues rebuild the title spinner and the empty state. A
 * global layout pass sets the grid's column count from the measured width. The action mode maps
 * selected positions back to issues in filteredIssues and deletes them.
 */
package com.evdarix.mlks.module.library

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.view.ActionMode
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.GridLayoutManager
import com.evdarix.components.utils.gone
import com.evdarix.components.utils.visible
import com.evdarix.lib.mlkc.context.RequestContext
import com.evdarix.lib.mlkc.model.KCIssue
import com.evdarix.lib.mlkc.model.KCIssueRelease
import com.evdarix.lib.mlkc.model.KCTitle
import com.evdarix.lib.mlkc.utilities.Utils
import com.evdarix.mlks.R
import com.evdarix.mlks.core.KSApplication
import com.evdarix.mlks.core.events.KSEvent
import com.evdarix.mlks.core.ui.issue.KSIssueView
import com.evdarix.mlks.core.ui.selectable.KSSelectableItemView
import com.evdarix.mlks.core.utilities.KSMultiSelector
import com.evdarix.mlks.databinding.FragmentLibraryPageBinding
import com.evdarix.mlks.module.base.KSFragment
import com.evdarix.mlks.utils.KSActionsUtils
import com.trello.rxlifecycle2.android.FragmentEvent
import io.reactivex.Flowable
import io.realm.RealmChangeListener
import io.realm.RealmList
import io.realm.RealmRecyclerViewAdapter
import io.realm.RealmResults
import io.realm.Sort
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.TimeUnit
import kotlin.math.floor

/**
 * Registers itself as the change listener of allIssues and as the global layout listener of the
 * issue list, so both callbacks share the fields below.
 */
class KSLibraryPageFragment : KSFragment(),
    RealmChangeListener<RealmResults<KCIssue>>,
    ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Picks the query, the cell type and the menu behaviour. It travels in the arguments as its
     * ordinal.
     */
    enum class Type {
        MY_EDITIONS,
        MY_PURCHASES;

        companion object {
            /**
             * Reverses newInstance's encoding, so 0 gives MY_EDITIONS and 1 gives MY_PURCHASES.
             * Any other value throws IllegalArgumentException.
             */
            fun fromOrdinal(ordinal: Int): Type {
                return when (ordinal) {
                    MY_EDITIONS.ordinal -> MY_EDITIONS
                    MY_PURCHASES.ordinal -> MY_PURCHASES
                    else -> throw IllegalArgumentException("Error in fromOrdinal() in Type")
                }
            }
        }
    }

    companion object {
        const val ARG_TYPE = "TYPE"

        /**
         * Stores only the ordinal under ARG_TYPE. The lazy type property decodes it the first time
         * it is read.
         */
        fun newInstance(type: Type) : KSLibraryPageFragment {
            val fragment = KSLibraryPageFragment()
            fragment.arguments = Bundle().apply {
                putInt(ARG_TYPE, type.ordinal)
            }
            return fragment
        }

        /**
         * Serves as the empty subscriber body for the rights refresh, whose result is not used.
         */
        private fun noOp() {}

        /**
         * The tick value is ignored. The refresh starts only when the application context is a
         * KSApplication, but the timestamp is written on every tick. startAutoRefresh reads that
         * timestamp back to compute its first delay.
         */
        private fun onAutoRefreshTick(fragment: KSLibraryPageFragment, time: Long?) {
            if (fragment.mRootActivity?.applicationContext is KSApplication) {
                (fragment.mRootActivity!!.applicationContext as KSApplication).dependencies
                    .rightsRepository
                    .refreshCompiledRights()
                    .subscribe { noOp() }
            }
            PreferenceManager.getDefaultSharedPreferences(fragment.requireContext())
                .edit()
                .putLong("SP_LAST_RAW_RIGHT_REFRESH_TIME", Date().time)
                .apply()
        }

        /**
         * Keeps the delete action's title in step with the selection count. It does nothing while
         * the fragment is hidden or before onCreateActionMode has created deleteMenuItem.
         */
        private fun onSelectionChanged(
            fragment: KSLibraryPageFragment,
            multiSelector: KSMultiSelector
        ) {
            if (fragment.isVisible &&
                    fragment.deleteMenuItem != null
            ) {
                fragment.deleteMenuItem!!.title = String.format(fragment.getString(R.string.ks_library_delete_button_delete_with_count), multiSelector.numberOfSelectedItems)
            }
        }
    }

    /**
     * Non-null only from onCreateView until the end of onDestroyView. Every binding!! below
     * assumes the view exists at that moment.
     */
    private var binding: FragmentLibraryPageBinding? = null

    /**
     * Falls back to MY_EDITIONS when the argument is missing.
     */
    private val type by lazy { Type.fromOrdinal(requireArguments().getInt(ARG_TYPE, Type.MY_EDITIONS.ordinal)) }

    /**
     * Entry 0 is the "all titles" label. Entry n is the name of titleList[n - 1] as built in
     * updateTitleFilter.
     */
    private val filterAdapter by lazy { ArrayAdapter<String>(requireContext(), R.layout.view_spinner, R.id.view_spinner_text) }

    /**
     * Created in onViewCreated for MY_EDITIONS only. For purchases it stays null, and the action
     * callbacks then return early.
     */
    private var multiSelector: KSMultiSelector? = null

    /**
     * Unfiltered results. They drive the title list, the empty state and the change listener.
     */
    private var allIssues: RealmResults<KCIssue>? = null

    /**
     * What the adapter shows. Adapter positions and selected positions both index into it.
     */
    private var filteredIssues: RealmResults<KCIssue>? = null

    /**
     * Created in onCreateActionMode and matched by itemId when an action is clicked.
     */
    private var deleteMenuItem: MenuItem? = null

    private var selectAllMenuItem: MenuItem? = null

    private var actionMode: ActionMode? = null

    /**
     * Saved in onDestroyView and scrolled back to after the column count is set again.
     */
    private var firstVisiblePosition = 0

    /**
     * Stays -1 until the list has been measured.
     */
    private var viewWidth = -1

    /**
     * Live Realm adapter with autoUpdate on. It starts with no data because filteredIssues is
     * still null when this initializer runs; reloadIssues supplies the data through updateData.
     */
    private val issueAdapter = object : RealmRecyclerViewAdapter<KCIssue, KSIssueView.Holder>(filteredIssues, true) {

        // Starts the action mode first if none is running, so the callback can make the selector
        // selectable, and then toggles the pressed cell. Returning true consumes the long press.
        fun handleLongClick(fragment: KSLibraryPageFragment, view: View): Boolean {
            if (fragment.mRootActivity != null && fragment.actionMode == null) {
                fragment.actionMode = fragment.mRootActivity!!.startSupportActionMode(fragment.ActionModeCallback())
            }
            (view as KSSelectableItemView<*>).toggleSelection()
            return true
        }

        // In selection mode a tap toggles the cell. Otherwise it opens the wrapped issue's
        // content, passing the cover image view along.
        fun handleItemClick(fragment: KSLibraryPageFragment, issueView: KSIssueView, view: View) {
            val selectableView = view as KSSelectableItemView<*>
            if (selectableView.isSelectable) {
                selectableView.toggleSelection()
            } else {
                (selectableView.contentView as KSIssueView).issue?.let {
                    KSActionsUtils.requestIssueContent(
                        fragment.mRootActivity!!,
                        it,
                        RequestContext.none(),
                        issueView.getmCoverView().imageView
                    );                                }
            }
        }

        // Used only for MY_PURCHASES cells, which have no selection wrapper, so a tap always opens
        // the content.
        fun handleCoverClick(issueView: KSIssueView, fragment: KSLibraryPageFragment, view: View) {
            issueView.issue?.let {
                KSActionsUtils.requestIssueContent(
                    fragment.mRootActivity!!,
                    it,
                    RequestContext.none(),
                    issueView.getmCoverView().imageView
                )
            }
        }

        // The position goes only to the selectable wrapper of MY_EDITIONS cells. The issue is set
        // only while filteredIssues is valid; otherwise the holder keeps whatever it showed
        // before.
        override fun onBindViewHolder(holder: KSIssueView.Holder, position: Int) {
            if (this@KSLibraryPageFragment.type == Type.MY_EDITIONS) {
                holder.selectableItemView.setItemPosition(position)
            }
            if (this@KSLibraryPageFragment.filteredIssues != null) {
                if (this@KSLibraryPageFragment.filteredIssues != null &&
                    this@KSLibraryPageFragment.filteredIssues!!.isValid
                ) {
                    holder.issueView.issue =
                        this@KSLibraryPageFragment.filteredIssues!![position]
                }
            }
        }

        // Each cell takes its height from the app configuration and fills its span in width. For
        // MY_EDITIONS the issue view is wrapped in a KSSelectableItemView that shares
        // multiSelector, so selection state lives in one place.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KSIssueView.Holder {
            val issueView = KSIssueView(this@KSLibraryPageFragment.mRootActivity!!)
            issueView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    this@KSLibraryPageFragment.mRootActivity!!.appConfiguration.issueViewCellHeight(
                        this@KSLibraryPageFragment.context!!
                    )
                );            if (this@KSLibraryPageFragment.type == Type.MY_EDITIONS) {
                val selectableItemView =
                    KSSelectableItemView(
                        this@KSLibraryPageFragment.mRootActivity!!,
                        issueView,
                        this@KSLibraryPageFragment.multiSelector
                    )
                selectableItemView.setOnLongClickListener { view -> handleLongClick(this@KSLibraryPageFragment, view) }
                selectableItemView.setOnClickListener { view ->  handleItemClick(this@KSLibraryPageFragment, issueView, view) }
                return KSIssueView.Holder(selectableItemView as View)
            }
            issueView.setOnClickListener { view -> handleCoverClick(issueView, this@KSLibraryPageFragment, view) }
            return KSIssueView.Holder(issueView)
        }

        // Lets the issue view release what it holds before the holder is reused for another issue.
        override fun onViewRecycled(holder: KSIssueView.Holder) {
            super.onViewRecycled(holder)
            holder.issueView.recycle()
        }
    }

    /**
     * MY_EDITIONS enables the options menu that holds the delete icon. Purchases start the timer
     * only when raw rights retrieval is configured. Both types then load with no title filter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This runs on first creation, and again on a restore from saved state when no issues are loaded yet.
        if (savedInstanceState == null || this.allIssues == null) {
            if (this.type == Type.MY_EDITIONS) {
                setHasOptionsMenu(true)
            } else if (this.mRootActivity?.appConfiguration?.libraryUseRawRightsRetrieve() == true) {
                startAutoRefresh()
            }
            reloadIssues(null)
        }
    }

    // Periodically refreshes the compiled rights, the first tick coming one interval after the last stored refresh
    @SuppressLint("CheckResult")
    fun startAutoRefresh() {
        // Reads 0 when no refresh has been stored yet.
        val lastRawRightsRefreshTime = PreferenceManager.getDefaultSharedPreferences(this.requireContext())
            .getLong("SP_LAST_RAW_RIGHT_REFRESH_TIME", 0)
        val autoRefreshTimeInterval = this.mRootActivity?.appConfiguration?.kioskAutoRefreshTimeInterval()
        // Example: with an interval of 3,600,000 ms and a last refresh 1,000,000 ms ago, the first
        // tick comes after 2,600,000 ms. A stored value older than one interval, including 0,
        // gives a negative delay.
        val nextRawRightRefreshTime = autoRefreshTimeInterval?.let {
            it - Date().time + lastRawRightsRefreshTime
        }
        autoRefreshTimeInterval?.let {
            // A negative delay is clamped to 0, so the first tick fires at once. Nothing is
            // scheduled when the interval is null, and the subscription ends at the fragment's
            // DESTROY event.
            Flowable.interval(if (nextRawRightRefreshTime!! > 0) nextRawRightRefreshTime else 0L, it, TimeUnit.MILLISECONDS)
                .repeat()
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe { time ->  onAutoRefreshTick(this, time) }
        }
    }

    /**
     * Adds one untitled action item showing the delete icon. The icon is tinted with the
     * navigation tint complement only when the root activity is present; otherwise it is left
     * untinted.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val menuItem = menu.add("")
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        val context = this.context
        if (context != null) {
            val drawable =
                ContextCompat.getDrawable(context, R.drawable.ic_delete_black)
            if (this.mRootActivity != null && drawable != null) {
                drawable.colorFilter =
                    PorterDuffColorFilter(
                        this.mRootActivity!!.appConfiguration.navigationTintColorComplement(),
                        PorterDuff.Mode.SRC_IN)
            }
            menuItem.icon = drawable
        };    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Kept in a field so that later callbacks and onDestroyView can reach the views.
        this.binding = FragmentLibraryPageBinding.inflate(inflater, container, false)
        return this.binding!!.root
    }

    /**
     * The layout listener is removed and the first fully visible position is saved while the list
     * still exists. Finishing the action mode here clears the selection before binding is set to
     * null.
     */
    override fun onDestroyView() {
        val viewTreeObserver = this.binding!!.fragmentLibraryPageIssues.getViewTreeObserver()
        viewTreeObserver?.removeOnGlobalLayoutListener(this)
        if (this.binding!!.fragmentLibraryPageIssues.layoutManager != null) {
            this.firstVisiblePosition =
                (this.binding!!.fragmentLibraryPageIssues.layoutManager as GridLayoutManager)
                    .findFirstCompletelyVisibleItemPosition()
        }
        if (this.actionMode != null) {
            this.actionMode!!.finish()
        }
        super.onDestroyView()
        this.binding = null
    }

    /**
     * Sets the column count once the list has a real width. If the list is not laid out yet, a
     * one-shot layout change listener repeats the same steps after the next layout.
     */
    override fun onGlobalLayout() {
        if (this.binding != null && this.binding!!.fragmentLibraryPageIssues != null) {
            if (this.binding!!.fragmentLibraryPageIssues != null) {
                if (ViewCompat.isLaidOut(this.binding!!.fragmentLibraryPageIssues) && !this.binding!!.fragmentLibraryPageIssues.isLayoutRequested) {
                    // once: the scroll below lays the list out again, which would call this anew on every pass
                    this.binding!!.fragmentLibraryPageIssues.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    this.viewWidth = this.binding!!.fragmentLibraryPageIssues.measuredWidth
                    // Columns are the width divided by the cell width, rounded down. For example,
                    // 1080 / 300 = 3.6 gives 3 columns.
                    val orientationNumberOfIssuePerView = floor(this.viewWidth.toFloat() * 1.0f / this.mRootActivity!!.appConfiguration.issueViewCellWidth(this.requireContext())).toInt()
                    var gridLayout = this.binding!!.fragmentLibraryPageIssues.layoutManager as? GridLayoutManager
                    if (gridLayout != null) {
                        // A list narrower than one cell, such as 250 / 300 giving 0, still gets 1
                        // column.
                        gridLayout.spanCount = if (orientationNumberOfIssuePerView < 1) 1 else orientationNumberOfIssuePerView
                        // Restores the position saved in onDestroyView now that the column count
                        // is final.
                        gridLayout.scrollToPosition(this.firstVisiblePosition)
                    };                } else {
                    // Runs once, after the pending layout, with the same column count rules as
                    // above.
                    this.binding!!.fragmentLibraryPageIssues.addOnLayoutChangeListener(
                        object : View.OnLayoutChangeListener {
                            override fun onLayoutChange(
                                view: View,
                                left: Int,
                                top: Int,
                                right: Int,
                                bottom: Int,
                                oldLeft: Int,
                                oldTop: Int,
                                oldRight: Int,
                                oldBottom: Int) {
                                // Removed first, so the scroll below cannot run this listener
                                // again.
                                view.removeOnLayoutChangeListener(this)
                                this@KSLibraryPageFragment.viewWidth =
                                    this@KSLibraryPageFragment.binding!!.fragmentLibraryPageIssues.measuredWidth
                                val orientationNumberOfIssuePerView =
                                    Math.floor((this@KSLibraryPageFragment.viewWidth.toFloat() * 1.0f / this@KSLibraryPageFragment.mRootActivity!!.appConfiguration.issueViewCellWidth(this@KSLibraryPageFragment.requireContext())) .toDouble()).toInt()
                                var gridLayout = this@KSLibraryPageFragment.binding!!.fragmentLibraryPageIssues.layoutManager as? GridLayoutManager
                                if (gridLayout != null) {
                                    gridLayout.spanCount = if (orientationNumberOfIssuePerView < 1) 1 else orientationNumberOfIssuePerView
                                    gridLayout.scrollToPosition(this@KSLibraryPageFragment.firstVisiblePosition)
                                };                            }
                        })
                };            }
        }
    }

    /**
     * The change listener is attached only while started. reloadIssues checks the same state when
     * it swaps the results.
     */
    override fun onStart() {
        super.onStart()
        allIssues?.addChangeListener(this)
    }

    /**
     * Also ends any running action mode, which clears the selection.
     */
    override fun onStop() {
        super.onStop()
        allIssues?.removeChangeListener(this)
        if (actionMode != null) {
            actionMode!!.finish()
        }
    }

    /**
     * The grid starts with 1 column until onGlobalLayout measures the width. The spinner and the
     * empty state need binding, so they are set up here rather than in onCreate.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.binding!!.fragmentLibraryPageFilterButton.adapter = this.filterAdapter
        val gridLayoutManager = GridLayoutManager(this.context, 1)
        this.binding!!.fragmentLibraryPageIssues.getViewTreeObserver().addOnGlobalLayoutListener(this)
        this.binding!!.fragmentLibraryPageIssues.layoutManager = gridLayoutManager
        this.binding!!.fragmentLibraryPageIssues.adapter = this.issueAdapter
        if (this.type == Type.MY_EDITIONS) {
            this.multiSelector = KSMultiSelector(this.binding!!.fragmentLibraryPageIssues)
            this.multiSelector!!.addListener { selector -> onSelectionChanged(this, selector) }
        }
        updateTitleFilter()
        updateEmptyState()
    }

    /**
     * MY_EDITIONS matches issues that are in the library and not previews, and that are the parent
     * of a release whose status is neither NONE nor DOWNLOADABLE. MY_PURCHASES matches owned
     * issues that are not free, not add-ins and not previews.
     */
    private fun reloadIssues(titleFilter: KCTitle?) {
        val realm = Utils.getRealmInstance()
        val baseQuery = realm.where(KCIssue::class.java)
        if (this.type == Type.MY_EDITIONS) {
            val results = realm.where(KCIssueRelease::class.java).
                notEqualTo("rawStatus", KCIssueRelease.Status.NONE.toInt())
                .notEqualTo("rawStatus", KCIssueRelease.Status.DOWNLOADABLE.toInt())
                .isNotNull("parentIssue").findAll()
            // The group holds the objectId matches joined by or(). The first release's issue is
            // added on its own so that every later or() has a left operand; the loop then adds it
            // a second time.
            baseQuery.equalTo("inLibrary", java.lang.Boolean.TRUE).equalTo("isPreview", java.lang.Boolean.FALSE).beginGroup()
            if (!results.isEmpty()) {
                baseQuery.equalTo("objectId", (results.first() as KCIssueRelease).parentIssue!!.objectId)
            }
            // Releases still downloading, paused or queued only count when the issue is owned
            results.forEach { release ->
                if ((release.rawStatus == KCIssueRelease.Status.DOWNLOADING.toInt()) || (release.rawStatus == KCIssueRelease.Status.PAUSED.toInt()) || (release.rawStatus == KCIssueRelease.Status.QUEUED.toInt())) {
                    baseQuery.or()
                        .beginGroup()
                        .equalTo("objectId", (release.parentIssue!!.objectId))
                        .equalTo("hasRight", java.lang.Boolean.TRUE)
                        .endGroup()
                } else {
                    baseQuery.or()
                    .equalTo("objectId", (release.parentIssue!!.objectId))
                }
            }
            baseQuery.endGroup()
        } else {                baseQuery.equalTo("hasRight", java.lang.Boolean.TRUE).equalTo("isFree", java.lang.Boolean.FALSE).equalTo("isAddIn", java.lang.Boolean.FALSE).equalTo("isPreview", java.lang.Boolean.FALSE)
        };        allIssues?.removeChangeListener(this) // the results watched while started are the new ones
        // Found before any title filter is added, so allIssues always covers every title.
        allIssues = baseQuery.findAll().sort("date", Sort.DESCENDING)
        // Attaches the listener only when onStart has already run, so it is never added twice.
        if (lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) allIssues?.addChangeListener(this)
        if (titleFilter != null) {
            // Appends to the same query, so filteredIssues is allIssues narrowed to one title. For
            // example, a title with mid X keeps only issues whose parentVersion.parentTitle.mid
            // equals X.
            baseQuery.equalTo("parentVersion.parentTitle.mid", titleFilter.mid)
        };        filteredIssues = baseQuery.findAll().sort("date", Sort.DESCENDING)
        // The adapter now watches the new filtered results.
        this.issueAdapter.updateData(filteredIssues)
    }

    /**
     * Only the spinner and the empty state are rebuilt here. The rows follow filteredIssues
     * through the adapter's own auto update.
     */
    override fun onChange(element: RealmResults<KCIssue>) {
        updateTitleFilter()
        updateEmptyState()
    }

    /**
     * Collects distinct titles in the order they first appear in allIssues, which is newest date
     * first. The spinner's position 0 means all titles, and position n means titleList[n - 1].
     */
    private fun updateTitleFilter() {
        val titleList = RealmList<KCTitle>()
        val titleItems = mutableListOf(getString(R.string.fragment_library_page_filter_all_titles))
        this.allIssues?.forEach {
            val title = it?.parentVersion?.parentTitle
            val titleName = title?.name
            // Skips issues without a title or a title name, and titles already collected.
            if (!titleList.contains(title) && title != null && titleName != null) {
                titleList.add(title)
                titleItems.add(titleName)
            }
        }
        this.filterAdapter.clear()
        this.filterAdapter.addAll(titleItems)
        // Shown only when the configuration allows it and there are at least two titles. Titles A
        // and B give 3 entries, so the spinner is visible; title A alone gives 2 entries, so it is
        // hidden.
        this.binding!!.fragmentLibraryPageFilterButton.visibility = if (this.mRootActivity?.appConfiguration?.libraryAllowTitleFilter() == true && titleItems.size > 2) View.VISIBLE else View.GONE
        // Replaced on each rebuild, so it always maps positions into the latest titleList.
        this.binding!!.fragmentLibraryPageFilterButton.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Reloads both results with the chosen title, or with no filter for entry 0.
                reloadIssues(if (position == 0) {null} else {titleList.get(position - 1)})
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }    }

    /**
     * Judged on allIssues, not filteredIssues. A title filter that matches nothing therefore still
     * shows the list rather than the empty view.
     */
    private fun updateEmptyState() {
        if (this.allIssues != null && this.allIssues!!.isValid && !this.allIssues!!.isNullOrEmpty()) {
            this.binding!!.fragmentLibraryPageIssues.visible()
            this.binding!!.fragmentLibraryPageEmpty.gone()
        } else {
            this.binding!!.fragmentLibraryPageIssues.gone()
            this.binding!!.fragmentLibraryPageEmpty.visible()
        }    }

    /**
     * The delete icon is the only item onCreateOptionsMenu adds, so any selection here starts the
     * selection action mode.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        actionMode = mRootActivity?.startSupportActionMode(ActionModeCallback())
        return true
    }

    /**
     * Item ids are Menu.NONE (0) for delete, 1 for select all and 2 for deselect all; clicks are
     * told apart by these ids.
     */
    inner class ActionModeCallback : ActionMode.Callback {
        /**
         * Returns false for every item, after acting on it.
         */
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            if (this@KSLibraryPageFragment.multiSelector == null) {
                return false
            }
            if (this@KSLibraryPageFragment.filteredIssues != null && this@KSLibraryPageFragment.filteredIssues!!.isValid && this@KSLibraryPageFragment.deleteMenuItem != null && item.itemId == this@KSLibraryPageFragment.deleteMenuItem!!.itemId) {
                // Ids are collected before anything is deleted. filteredIssues is live and may
                // change while content is removed, which could shift the positions.
                val toDelete = HashSet<String>()
                for (i in this@KSLibraryPageFragment.multiSelector!!.selectedPositions) {
                    // Skips selected positions that lie past the end of the current results.
                    if (this@KSLibraryPageFragment.filteredIssues!!.size > i) {
                        (this@KSLibraryPageFragment.filteredIssues!![i] as KCIssue?)?.let {
                            toDelete.add(
                                it.objectId
                            )
                        }
                    }
                }
                for (id in toDelete) {
                    if (this@KSLibraryPageFragment.mRootActivity != null) {
                        // Each issue is looked up again by id. The LIBRARY_DELETE_ISSUE event is
                        // sent first, with an empty payload if the issue is gone, and the content
                        // is removed only when the issue was found.
                        val issue = Utils.getRealmInstance().where(KCIssue::class.java).equalTo("objectId", id).findFirst()
                        val payload = HashMap<String, Any?>(1)
                        issue?.let {payload.put("issue", it)}
                        this@KSLibraryPageFragment.mRootActivity!!.ksEvents.onNext(KSEvent(KSEvent.Event.LIBRARY_DELETE_ISSUE, payload))
                        issue?.let {KSActionsUtils.removeIssueContent(this@KSLibraryPageFragment.mRootActivity!!.kcContext, it)}
                    }
                }
                // Clears the selection after deleting; the action mode itself stays open.
                this@KSLibraryPageFragment.multiSelector!!.uncheckAllItems()
                return false
            }
            if (this@KSLibraryPageFragment.selectAllMenuItem != null && item.itemId == this@KSLibraryPageFragment.selectAllMenuItem!!.itemId) {
                this@KSLibraryPageFragment.multiSelector!!.checkAllItems()
                return false
            }
            // Any other item, which is deselect all, clears the selection.
            this@KSLibraryPageFragment.multiSelector!!.uncheckAllItems()
            return false
        }

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Starts with a count of 0. onSelectionChanged rewrites this title as the selection
            // changes.
            this@KSLibraryPageFragment.deleteMenuItem = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, String.format(this@KSLibraryPageFragment.getString(R.string.ks_library_delete_button_delete_with_count), 0))
            this@KSLibraryPageFragment.selectAllMenuItem = menu.add(Menu.NONE, Menu.NONE + 1, Menu.NONE, R.string.ks_library_delete_button_select_all)
            menu.add(Menu.NONE, Menu.NONE + 2, Menu.NONE, R.string.ks_library_delete_button_deselect_all)
            return true
        }

        /**
         * Leaves selection mode and clears the checks. Clearing actionMode lets the next long
         * press or menu tap start a new mode.
         */
        override fun onDestroyActionMode(mode: ActionMode) {
            if (this@KSLibraryPageFragment.multiSelector != null) {
                this@KSLibraryPageFragment.multiSelector!!.setSelectable(false)
                this@KSLibraryPageFragment.multiSelector!!.uncheckAllItems()
            }
            this@KSLibraryPageFragment.actionMode = null
        }

        /**
         * Turns selection on for each mode. Returning false means the menu itself was not changed.
         */
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            if (this@KSLibraryPageFragment.multiSelector != null) {
                this@KSLibraryPageFragment.multiSelector!!.setSelectable(true)
            }
            return false
        }
    }

}
