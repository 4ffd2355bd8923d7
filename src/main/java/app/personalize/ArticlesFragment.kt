/*
 * Shows one reader session's articles in a list, with personalize panels for brightness, text
 * size, line spacing and dark or light mode, all bound from one inflated layout. newInstance puts
 * the session id and position in fields. onSaveInstanceState carries them across recreation, and
 * onViewCreated restores them before anything reads them. onViewCreated then builds the ViewModel
 * from these values and the app's shared preferences, takes the session's page renderer, looks for
 * a ReaderFragment in the parent manager, runs the setup calls and finally asks the ViewModel to
 * refresh. The bindings are valid only between onCreateView and onDestroyView.
 */
package app.personalize

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.binding.ArticlesPersonalizeBottomButtonsBinding
import app.binding.ArticlesPersonalizeBrightnessBinding
import app.binding.ArticlesPersonalizeDarkLightBinding
import app.binding.ArticlesPersonalizeLineSpacingBinding
import app.binding.ArticlesReaderFragmentBinding
import app.binding.PersonalizeTextSizeBinding
import app.binding.ToolbarBinding
import app.pdf.PageRenderer
import app.reader.ArticleListViewModel
import app.reader.ArticleListViewModelFactory
import app.reader3.ReaderFragment
import co.belrovel.onereader.data.SharedPrefKeys
import session.SessionRegistry

class ArticlesFragment : PersonalizeBaseFragment() {

    private var currentPosition = 0

    /**
     * Has no default, so reading it before newInstance or a saved-state restore has set it throws
     * UninitializedPropertyAccessException, and that includes the read in onSaveInstanceState.
     */
    private lateinit var readerSessionId: String

    private var _binding: ArticlesReaderFragmentBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so the overridden views below may
     * only be used while the view exists.
     */
    private val binding get() = _binding!!

    lateinit var assetsRepository: PageRenderer

    var tutorialFragment: ReaderFragment? = null

    override val personalizeContainer: ConstraintLayout
        get() = binding.articlesConstraint

    override val articlesRecyclerView: RecyclerView
        get() = binding.articlesRecycler

    override val progressBar: ProgressBar
        get() = binding.progressBar

    override val toolbarBinding: ToolbarBinding
        get() = binding.toolbar

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ArticlesReaderFragmentBinding.inflate(inflater, container, false)
        // Each sub-binding looks up its views inside the fragment's root, so personalizeBinding
        // must be set before the four lines that use its root.
        personalizeBinding = ArticlesPersonalizeBottomButtonsBinding.bind(binding.root)
        brightnessBinding = ArticlesPersonalizeBrightnessBinding.bind(personalizeBinding.root)
        textSizeBinding = PersonalizeTextSizeBinding.bind(personalizeBinding.root)
        lineSpacingBinding = ArticlesPersonalizeLineSpacingBinding.bind(personalizeBinding.root)
        darkLightBinding = ArticlesPersonalizeDarkLightBinding.bind(personalizeBinding.root)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the reference is dropped to let the old view
        // hierarchy go.
        _binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Fields set by newInstance are lost when the system recreates the fragment, so the
        // session id and position are kept here.
        outState.putString("readerSessionId", readerSessionId)
        outState.putInt("currentPosition", currentPosition)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Get state from previous existing instance
        if (savedInstanceState != null && savedInstanceState.containsKey("readerSessionId")) {
            readerSessionId = savedInstanceState.getString("readerSessionId")!!
            currentPosition = savedInstanceState.getInt("currentPosition", currentPosition)
        }

        val sharedPreferences =
            requireContext().getSharedPreferences(SharedPrefKeys.SHARED_PREFERENCES_NAME.key, Context.MODE_PRIVATE)

        // Prepare ViewModel
        val viewModelFactory =
            ArticleListViewModelFactory(readerSessionId, currentPosition, sharedPreferences)
        // Scoped to this fragment: while a ViewModel already exists for it, that one is returned
        // and the factory's id and position are not used again.
        viewModel = ViewModelProvider(this, viewModelFactory).get(ArticleListViewModel::class.java)

        assetsRepository = SessionRegistry.getSession(readerSessionId).assetsRepository
        // Null when no fragment has that tag; a tagged fragment of another type makes the cast
        // throw.
        tutorialFragment =
            parentFragmentManager.findFragmentByTag(ReaderFragment::class.java.name) as ReaderFragment?

        setupRecyclerView()
        setupActionButtons()
        setupToolbarActions()
        setupPersonalizeViews()
        observeArticles()

        viewModel.refreshState()
    }

    companion object {
        fun newInstance(
            readerSessionId: String,
            currentPosition: Int
        ): ArticlesFragment {
            val fragment = ArticlesFragment()
            fragment.readerSessionId = readerSessionId
            fragment.currentPosition = currentPosition
            return fragment
        }
    }
}
