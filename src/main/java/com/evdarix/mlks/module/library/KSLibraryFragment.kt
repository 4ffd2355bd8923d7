/*
 * Builds the library screen in code as a tab strip above a pager, with one page fragment per type
 * the configuration allows. The type list is read once per view creation and shared by the
 * adapter's count, items and titles, so they always agree. The start index is applied only on a
 * fresh creation; after a restore the pager keeps its saved page.
 */
package com.evdarix.mlks.module.library

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.evdarix.mlks.R
import com.evdarix.mlks.module.base.KSFragment
import com.evdarix.mlks.module.base.KSModuleContainerInterface
import com.google.android.material.tabs.TabLayout

/**
 * The library: the issues on the device ("my editions") and, when the kiosk sells content, the
 * purchased ones, one tab each; newInstance(index) opens the given tab.
 */
class KSLibraryFragment : KSFragment(), KSModuleContainerInterface {

    /**
     * Computed on each access. MY_PURCHASES is added only when libraryEnableMyPurchase() returns
     * true, and a null configuration counts as false.
     */
    private val types: List<KSLibraryPageFragment.Type>
        get() = if (mConfiguration?.libraryEnableMyPurchase() == true)
            listOf(KSLibraryPageFragment.Type.MY_EDITIONS, KSLibraryPageFragment.Type.MY_PURCHASES)
        else listOf(KSLibraryPageFragment.Type.MY_EDITIONS)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val tabLayout = TabLayout(context)
        val pager = ViewPager(context)
        // The state adapter adds its page fragments into the container with this id, and the
        // pager's saved state is tied to it.
        pager.id = R.id.library_pager
        layout.addView(tabLayout, LinearLayout.LayoutParams(-1, -2))
        layout.addView(pager, LinearLayout.LayoutParams(-1, 0, 1f))
        val pages = types
        // With this behaviour only the shown page reaches resumed, which getCurrentFragment
        // depends on.
        pager.adapter = object : FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int = pages.size
            override fun getItem(position: Int): Fragment = KSLibraryPageFragment.newInstance(pages[position])
            override fun getPageTitle(position: Int): CharSequence = getString(
                if (pages[position] == KSLibraryPageFragment.Type.MY_EDITIONS) R.string.ks_library_title
                else R.string.ks_library_my_purchases_title
            )
        }
        tabLayout.setupWithViewPager(pager)
        // With a single type the tab strip is hidden.
        tabLayout.visibility = if (pages.size > 1) View.VISIBLE else View.GONE
        if (savedInstanceState == null) {
            // Out-of-range indexes are clamped: with only MY_EDITIONS, index 1 opens page 0. A
            // missing argument also gives 0.
            pager.currentItem = arguments?.getInt(ARG_INDEX, 0)?.coerceIn(0, pages.size - 1) ?: 0
        }
        return layout
    }

    /** Only the shown page is resumed. */
    override fun getCurrentFragment(): Fragment? = childFragmentManager.fragments.firstOrNull { it.isResumed }

    override fun getTitle(context: Context): String = context.getString(R.string.ks_library_title)

    companion object {
        const val ARG_INDEX = "INDEX"

        @JvmStatic
        fun newInstance(index: Int): KSLibraryFragment = KSLibraryFragment().apply {
            arguments = Bundle().apply { putInt(ARG_INDEX, index) }
        }
    }
}
