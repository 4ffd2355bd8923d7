/*
 * Shows a single article with the personalize panel and hands its views to PersonalizeBaseFragment
 * through overridden properties. onCreateView inflates the layout and binds the panel's
 * sub-layouts. onViewCreated builds the view model from the session id, the article and the shared
 * preferences, then runs the setup steps. Instances come from newInstance, because readerSessionId
 * is lateinit and is set only there or restored from saved state.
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
import app.reader.ArticleDetailViewModel
import app.reader.ArticleDetailViewModelFactory
import co.belrovel.onereader.data.SharedPrefKeys
import co.belrovel.onereader.data.article.IArticle

/**
 * One article opened from the page reader, in the article pager with its display panel; the
 * summary opened from here hands the chosen article back through onArticleSelected.
 */
class ArticleFragment2 : PersonalizeBaseFragment() {

    /**
     * Set by newInstance or restored in onViewCreated; reading it before either of these throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var readerSessionId: String
    /**
     * Not written to the saved state; only newInstance sets it.
     */
    private var article: IArticle? = null

    private var _binding: ArticlesReaderFragmentBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; the overridden view properties go through
     * it and throw outside that window.
     */
    private val binding get() = _binding!!

    override val personalizeContainer: ConstraintLayout
        get() = binding.articlesConstraint

    override val articlesRecyclerView: RecyclerView
        get() = binding.articlesRecycler

    override val progressBar: ProgressBar
        get() = binding.progressBar

    override val toolbarBinding: ToolbarBinding
        get() = binding.toolbar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = ArticlesReaderFragmentBinding.inflate(inflater, container, false)
        // All four panel sub-bindings bind against the bottom-buttons root, so their views must be
        // found inside it.
        personalizeBinding = ArticlesPersonalizeBottomButtonsBinding.bind(binding.root)
        brightnessBinding = ArticlesPersonalizeBrightnessBinding.bind(personalizeBinding.root)
        textSizeBinding = PersonalizeTextSizeBinding.bind(personalizeBinding.root)
        lineSpacingBinding = ArticlesPersonalizeLineSpacingBinding.bind(personalizeBinding.root)
        darkLightBinding = ArticlesPersonalizeDarkLightBinding.bind(personalizeBinding.root)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Restores the id before the factory below reads it; without saved state the value set by
        // newInstance stays.
        savedInstanceState?.getString("readerSessionId")?.let { readerSessionId = it }
        val sharedPreferences =
            requireContext().getSharedPreferences(SharedPrefKeys.SHARED_PREFERENCES_NAME.key, Context.MODE_PRIVATE)
        // ViewModelProvider keeps one instance per fragment, so the factory and its arguments are
        // used only when that instance is first created.
        viewModel = ViewModelProvider(this, ArticleDetailViewModelFactory(readerSessionId, article, sharedPreferences))
            .get(ArticleDetailViewModel::class.java)

        setupRecyclerView()
        setupActionButtons()
        setupToolbarActions()
        setupPersonalizeViews()
        observeArticles()

        // Called last, once the observers from observeArticles are in place.
        viewModel.refreshState()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("readerSessionId", readerSessionId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * The summary closed: bookmarks set there show on this article too.
     */
    fun onSummaryDestroyed() {
        viewModel.refreshBookmark()
    }

    fun onArticleSelected(article: IArticle) {
        viewModel.selectArticle(article)
        // Reads the position after selectArticle has run, so the selection must happen before the
        // scroll.
        articlesRecyclerView.scrollToPosition(viewModel.currentPosition)
    }

    companion object {
        fun newInstance(readerSessionId: String, article: IArticle): ArticleFragment2 =
            ArticleFragment2().apply {
                this.readerSessionId = readerSessionId
                this.article = article
            }
    }
}
