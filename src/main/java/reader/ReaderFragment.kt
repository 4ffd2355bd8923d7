/*
 * Shows the reader's tutorial screens as a horizontal list of cards that snaps to one card at a
 * time. Closing or skipping stores a flag in shared preferences and then leaves through the back
 * stack. The session id comes from newInstance on first creation and from the saved state after
 * recreation, and it must be set before onViewCreated builds the view model from it. The view
 * model supplies the tutorials as live data, and each emission replaces the list's adapter.
 */
package reader

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.binding.ReaderTutorialsFragmentBinding
import app.binding.ReaderTutorialsItemBinding
import co.belrovel.onereader.data.SharedPrefKeys
import co.belrovel.onereader.data.tutorial.Tutorials
import reader.tutorial.TutorialViewModel
import reader.tutorial.TutorialViewModelFactory

/**
 * The reader's tutorial, shown over the pages the first time: one card per tutorial screen.
 * Closing or skipping it records it as seen, so it does not open again.
 */
class ReaderFragment : Fragment() {

    /**
     * Set by newInstance or restored in onViewCreated; since it is lateinit, reading it before
     * either has run throws.
     */
    private lateinit var readerSessionId: String
    private var binding: ReaderTutorialsFragmentBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ReaderTutorialsFragmentBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A recreated fragment is built without newInstance, so the id is restored here, before
        // the factory on the next line needs it.
        savedInstanceState?.getString("readerSessionId")?.let { readerSessionId = it }
        val viewModel = ViewModelProvider(this, TutorialViewModelFactory(readerSessionId))[TutorialViewModel::class.java]
        val binding = binding ?: return
        binding.tutorialRecycler.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        // Makes each swipe settle on one whole card.
        PagerSnapHelper().attachToRecyclerView(binding.tutorialRecycler)
        viewModel.getTutorials().observe(viewLifecycleOwner) { binding.tutorialRecycler.adapter = TutorialAdapter(it) }
        binding.closeButton.setOnClickListener { close() }
        binding.skipButton.setOnClickListener { close() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("readerSessionId", readerSessionId)
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    private fun close() {
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        requireContext().getSharedPreferences(SharedPrefKeys.SHARED_PREFERENCES_NAME.key, Context.MODE_PRIVATE)
            .edit().putBoolean(SharedPrefKeys.TUTORIAL_DISPLAYED.key, true).apply()
        parentFragmentManager.popBackStack()
    }

    private class TutorialAdapter(private val tutorials: List<Tutorials>) :
        RecyclerView.Adapter<TutorialAdapter.TutorialViewHolder>() {

        class TutorialViewHolder(val binding: ReaderTutorialsItemBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            TutorialViewHolder(ReaderTutorialsItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: TutorialViewHolder, position: Int) {
            val tutorial = tutorials[position]
            with(holder.binding) {
                tutorialImage.setImageResource(tutorial.image)
                tutorialTitle.setText(tutorial.title)
                tutorialDescription.setText(tutorial.description)
                // Surtitle and subtitle are optional: a null hides the view, and a recycled holder
                // has its visibility reset on every bind.
                tutorialSurtitle.isVisible = tutorial.surTitle != null
                tutorial.surTitle?.let(tutorialSurtitle::setText)
                tutorialSubtitle.isVisible = tutorial.subTitle != null
                tutorial.subTitle?.let(tutorialSubtitle::setText)
            }
        }

        override fun getItemCount() = tutorials.size
    }

    companion object {
        /**
         * The id is set on the instance only, not in the arguments, so it survives recreation only
         * through onSaveInstanceState.
         */
        fun newInstance(readerSessionId: String): ReaderFragment =
            ReaderFragment().apply { this.readerSessionId = readerSessionId }
    }
}
