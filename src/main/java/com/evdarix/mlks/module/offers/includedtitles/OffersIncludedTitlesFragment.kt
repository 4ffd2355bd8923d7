/*
 * Displays the titles included in one subscription term as a two-column grid whose first row, the
 * term header, spans both columns. newInstance sets kcTerm and filteredVersions directly on the
 * fragment, and onViewCreated passes both to an IncludedTitlesAdapter. Both fields must therefore
 * be set before the view is created. The view binding exists only between onCreateView and
 * onDestroyView.
 */
package com.evdarix.mlks.module.offers.includedtitles

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager

import com.evdarix.lib.mlkc.model.KCTerm
import com.evdarix.lib.mlkc.model.KCVersion
import com.evdarix.mlks.R
import com.evdarix.mlks.databinding.FragmentOffersIncludedOffersBinding
import com.evdarix.mlks.module.base.KSFragment

class OffersIncludedTitlesFragment : KSFragment() {

    /**
     * Non-null only while the fragment's view exists; read it through binding.
     */
    private var _binding: FragmentOffersIncludedOffersBinding? = null
    lateinit var filteredVersions: List<KCVersion>
    lateinit var kcTerm: KCTerm

    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FragmentOffersIncludedOffersBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference so the fragment does not keep the destroyed view hierarchy.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.includedTitlesRecycler.also {
            it.layoutManager = GridLayoutManager(context, 2).also { glm ->
                // The header row spans the full width of the grid
                glm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // Position 0 takes both spans, matching the adapter's header at position
                        // 0. Every other cell takes one span, giving two titles per row.
                        return if (position == 0) 2 else 1
                    }
                }
            }
            // The versions are assigned inside also, before the adapter is attached, so the first
            // layout already counts them.
            it.adapter = IncludedTitlesAdapter(kcTerm).also { adapter ->
                adapter.versions = filteredVersions
            }
        }
    }

    override fun getTitle(ctx: Context): String {
        return ctx.getString(R.string.offers_title)
    }

    companion object {

        fun newInstance(kcTerm: KCTerm, filteredVersions: List<KCVersion>): OffersIncludedTitlesFragment {
            return OffersIncludedTitlesFragment().apply {
                this.kcTerm = kcTerm
                this.filteredVersions = filteredVersions
            }
        }
    }
}
