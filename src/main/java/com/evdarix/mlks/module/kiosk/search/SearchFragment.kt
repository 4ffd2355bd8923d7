/*
 * Shows every title from Realm in a list, narrows it by name as the user types, and opens a tapped
 * title in the title pager. onViewCreated runs the setup in a set order: the click LiveData is
 * created first because the adapter captures it and the observer attaches to it. The list is then
 * filled from a sorted query, and only after that is the text watcher added. The query result is
 * kept in results so each keystroke filters the full set, not the list on screen. Taps flow from
 * TitleViewHolder through liveDataClickListener to openTitle.
 */
package com.evdarix.mlks.module.kiosk.search

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import com.evdarix.lib.mlkc.model.KCCategory
import com.evdarix.lib.mlkc.model.KCTitle
import com.evdarix.lib.mlkc.utilities.Utils
import com.evdarix.mlks.databinding.FragmentSearchBinding
import com.evdarix.mlks.module.base.KSFragment
import com.evdarix.mlks.module.kiosk.KSTitlePagerFragment
import io.realm.RealmResults

class SearchFragment : KSFragment() {

    lateinit var adapter: TitlesAdapter

    private lateinit var liveDataClickListener: MutableLiveData<KCTitle>

    /**
     * Non-null only between onCreateView and onDestroyView, so the fragment holds no views once
     * its view is destroyed.
     */
    private var binding: FragmentSearchBinding? = null

    /**
     * The full query result, sorted by position, which every filter pass starts from.
     */
    private var results: RealmResults<KCTitle>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = FragmentSearchBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onPause() {
        super.onPause()
        val inputMethodManager =
            requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the soft keyboard that the search field may have opened, so it does not stay up
        // after the fragment pauses.
        inputMethodManager.hideSoftInputFromWindow(binding!!.editText.windowToken, 0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mRootActivity?.appConfiguration?.let {
            binding!!.searchConstraint.setBackgroundColor(it.navigationTintColorComplement())
        }

        startCircularReveal(view, false)
        // Must be set before setupRecyclerView and observeTitleClicks, which both read this
        // lateinit field.
        liveDataClickListener = MutableLiveData()

        setupRecyclerView()
        loadTitles()
        observeTitleClicks()
        setupSearchFilter()
    }

    private fun setupRecyclerView() {
        binding!!.recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The colour falls back to 0 when there is no configuration, and TitleViewHolder treats 0
        // as "keep the layout's colours".
        adapter = TitlesAdapter(
            mRootActivity?.appConfiguration?.navigationTintColor(getRootActivity()) ?: 0,
            liveDataClickListener
        )
        binding!!.recyclerView.adapter = adapter
    }

    private fun loadTitles() {
        val realm = Utils.getRealmInstance()
        results = realm.where(KCTitle::class.java).findAll().sort("position")
        // copyFromRealm gives the adapter detached copies, while results itself stays a managed
        // query.
        results?.let { adapter.dataList = realm.copyFromRealm(it) }
    }

    private fun setupSearchFilter() {
        binding!!.editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // This is a case-insensitive substring match, so "ga" matches both "Saga" and
                // "GAME". An empty query matches every title, and a title whose name is null never
                // matches.
                val filteredResults: List<KCTitle>? = results?.filter { it.name?.contains(s.toString(), ignoreCase = true) == true }
                // A null or empty match becomes a fresh empty list, so the adapter's list is never
                // null.
                adapter.dataList = if (filteredResults.isNullOrEmpty()) ArrayList() else filteredResults
                adapter.notifyDataSetChanged()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
    }

    private fun observeTitleClicks() {
        liveDataClickListener.observe(viewLifecycleOwner) { title ->
            openTitle(this, title)
        }
    }

    companion object {
        // Opens the pager on the clicked title, in the first of its categories that lists it
        private fun openTitle(fragment: SearchFragment, title: KCTitle?) {
            val titlePagerFragment =
                KSTitlePagerFragment.newInstance(title?.categories?.find {
                    // If title is null, the find is skipped and both arguments to newInstance are
                    // null.
                    val category = it as KCCategory
                    category.titles.contains(title)
                }, title)
            fragment.mRootActivity?.also { rootActivity ->
                rootActivity.supportFragmentManager.popBackStackImmediate()
                rootActivity.pushFragmentToBackStack(titlePagerFragment)
            }
        }
    }
}
