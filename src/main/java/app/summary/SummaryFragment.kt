/*
 * Shows a summary panel over a reader: a horizontal strip of rubrics and a vertical list of
 * articles, both fed by a SummaryViewModel bound to one reader session. onCreate restores the
 * session id, looks up the session's page renderer and any reader fragment in the parent manager,
 * then builds the view model. onViewCreated starts the enter animation, requests the product,
 * wires both lists and observes product, screen state and articles. A loaded product triggers the
 * article load, so articles always follow the product. Back handling runs the exit animation once,
 * then pops the panel and hands any chosen article to whichever reader fragment was found.
 */
package app.summary

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.distinctUntilChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.animation.animateEnterRightToLeft
import app.animation.animateExitLeftToRight
import app.animation.fadeIn
import app.animation.fadeOut
import app.binding.SummaryFragmentBinding
import app.model.HeaderModel
import app.pdf.PageRenderer
import app.personalize.ArticleFragment2
import app.reader3.ReaderFragment
import app.ui.SnackbarHelper
import app.ui.applyDisplayMode
import app.ui.applyPadding
import app.ui.bindHeader
import app.ui.article.ArticleAdapter
import app.ui.article.RubricAdapter
import summary.SummaryViewModel
import summary.SummaryViewModelFactory
import co.belrovel.onereader.R
import co.belrovel.onereader.data.DisplayMode
import co.belrovel.onereader.data.SharedPrefKeys
import co.belrovel.onereader.data.article.IArticle
import co.belrovel.onereader.data.product.PageDirection
import co.belrovel.onereader.data.product.Product
import co.belrovel.onereader.feature.base.view.layout.CenterLayoutManager
import session.SessionRegistry

class SummaryFragment : Fragment() {
    private lateinit var viewModel: SummaryViewModel

    private var binding: SummaryFragmentBinding? = null

    /**
     * Set by newInstance or restored in onCreate; it must hold a value before the session lookup
     * in onCreate, or the lateinit access throws.
     */
    private lateinit var readerSessionId: String
    private lateinit var product: Product
    /**
     * isClosing is true while the exit animation runs, so repeated back presses do not restart it;
     * canGoBack turns false when the animation ends, so the fragment's own back call is reported
     * as unhandled.
     */
    private var isClosing = false
    private var canGoBack = true
    private var readerFragment: ArticleFragment2? = null
    private var fallbackReaderFragment: ReaderFragment? = null
    /**
     * Stays null unless an article row was clicked; the close animation's end callback delivers it
     * to the reader.
     */
    private var selectedArticle: IArticle? = null
    private lateinit var assetsRepository: PageRenderer
    /**
     * Index of the article to scroll to on first display; onSaveInstanceState overwrites the saved
     * value with the first visible row.
     */
    private var currentArticlesPosition = 0
    /**
     * Guards the initial scroll so later article updates do not jump the list back.
     */
    private var hasScrolledToPosition = false

    private val rubricAdapter by lazy { RubricAdapter() }
    private val articleAdapter by lazy { ArticleAdapter() }

    /**
     * The direction is read on first use. If product is not yet assigned at that point, the
     * layout is treated as not right-to-left until the product loads and sets it.
     */
    private val centerLayoutManager by lazy {
        CenterLayoutManager(
            requireContext(),
            RecyclerView.HORIZONTAL,
            this::product.isInitialized && product.direction == PageDirection.RIGHT_TO_LEFT
        )
    }
    private val linearLayoutManager by lazy {
        LinearLayoutManager(
            requireContext()
        )
    }

    companion object {
        /**
         * The values live only in fields, so after recreation they come back only through the
         * bundle written in onSaveInstanceState.
         */
        fun newInstance(readerSessionId: String, currentPosition: Int): SummaryFragment =
            SummaryFragment().apply {
                this.readerSessionId = readerSessionId
                currentArticlesPosition = currentPosition
            }
    }

    /**
     * Throws outside the span between onCreateView and onDestroyView, because onDestroyView sets
     * binding to null.
     */
    private val binder get() = binding!!


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = SummaryFragmentBinding.inflate(inflater, container, false)
        return binder.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            if (it.containsKey("readerSessionId")) {
                readerSessionId = it.getString("readerSessionId")!!
            }
            if (it.containsKey("currentArticlesPosition")) {
                currentArticlesPosition = it.getInt("currentArticlesPosition")
            }
        }
        val sharedPreferences = requireContext().getSharedPreferences(
            SharedPrefKeys.SHARED_PREFERENCES_NAME.key,
            Context.MODE_PRIVATE
        )

        // Needs readerSessionId already set, either by newInstance or by the restore above.
        assetsRepository = SessionRegistry.getSession(readerSessionId).assetsRepository
        // Both readers are found by class-name tag; isFromReader is true only when an
        // ArticleFragment2 exists.
        readerFragment = parentFragmentManager
            .findFragmentByTag(ArticleFragment2::class.java.name) as ArticleFragment2?

        fallbackReaderFragment = parentFragmentManager
            .findFragmentByTag(ReaderFragment::class.java.name) as ReaderFragment?

        val isFromReader = readerFragment != null

        val allRubricTitle = requireContext().getString(R.string.or_summary_all_rubric)
        // The view model is scoped to this fragment, so the factory arguments from its first
        // creation persist across configuration changes.
        viewModel = ViewModelProvider(
            this,
            SummaryViewModelFactory(
                readerSessionId,
                assetsRepository,
                sharedPreferences,
                isFromReader,
                allRubricTitle
            )
        ).get(
            SummaryViewModel::class.java
        )
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Setting up the lists happens before any observer, so the lazy layout managers exist
        // before product or article data arrives.
        showSummary()
        viewModel.loadProduct()
        setupClickListeners()
        setupRecyclerViews()
        observeProduct()
        observeState()
        observeArticles()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The layout managers are fragment fields that outlive the view, so they are detached from
        // the old RecyclerViews before the binding is dropped.
        readerFragment?.onSummaryDestroyed()
        binder.articlesRecycler.layoutManager = null
        binder.rubricsRecycler.layoutManager = null
        binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("readerSessionId", readerSessionId)
        // Returns RecyclerView.NO_POSITION (-1) when no row is visible.
        outState.putInt("currentArticlesPosition", linearLayoutManager.findFirstVisibleItemPosition())
    }

    private fun showSummary() {
        binder.summaryConstraint.animateEnterRightToLeft()
        binder.transparentBackground.fadeIn()
    }

    private fun openArticle(article: IArticle) {
        // Toggles the article's bookmark through the view model; the callback shows a snackbar
        // only if the view still exists.
        viewModel.toggleBookmark(article) {
            view?.let { SnackbarHelper.show(it, -1) }
        }
    }

    private fun submitLists(isAnimated: Boolean = true) {
        // Layout stays suppressed while placeholder items show; setRubrics re-enables both lists.
        binder.rubricsRecycler.suppressLayout(true)
        rubricAdapter.submitList(viewModel.buildLoadingRubrics(isAnimated))

        binder.articlesRecycler.suppressLayout(true)
        articleAdapter.submitList(viewModel.buildLoadingItems(isAnimated))
    }

    private fun closeSummaryAnimated() {
        isClosing = true

        // Animate ONLY the summary panel, not the full root
        binder.summaryConstraint.animateExitLeftToRight {

            // canGoBack must be false before the back call below, so that onBackPressed2 returns
            // false and the activity pops this fragment instead of starting another close.
            canGoBack = false
            isClosing = false

            // Navigate back once the summary has collapsed
            activity?.onBackPressed()

            val article = selectedArticle
            if (article != null) {
                // The fallback ReaderFragment is used when the left side yields null, for instance
                // when no ArticleFragment2 was found.
                readerFragment?.onArticleSelected(article) ?: fallbackReaderFragment?.onArticleSelected(article)
            }
        }

        // The background fade runs alongside the panel's exit animation rather than after it.
        binder.transparentBackground.fadeOut()
    }


    private fun setSelectedArticle(article: IArticle) {
        // Stores the article so the close animation's end callback can pass it to the reader, then
        // starts back navigation.
        selectedArticle = article
        requireActivity().onBackPressed()
    }

    private fun scrollToArticle(position: Int) {
        // Marks the rubric in both the view model and the adapter, then brings it into view in the
        // rubric strip.
        viewModel.selectRubric(position)
        rubricAdapter.selectItem(position)
        centerLayoutManager.scrollToPositionWithOffset(position, 0)
    }

    private fun setRubrics(rubrics: ArrayList<String>) {
        binder.articlesRecycler.suppressLayout(false)
        binder.rubricsRecycler.suppressLayout(false)

        // Each click handler captures its own index; with rubrics "All" and "Sport", tapping
        // "Sport" calls scrollToArticle(1).
        rubricAdapter.submitList(rubrics.mapIndexed { index, title ->
            viewModel.buildRubricItem(title).apply {
                setOnItemClick {
                    scrollToArticle(index)
                }
            }
        })

        // The first rubric is selected by default whenever the rubric list is rebuilt.
        scrollToArticle(0)
    }

    private fun setupClickListeners() {
        binder.toolbar.backButton.setOnClickListener { onBackClick(it) }
        binder.transparentBackground.setOnClickListener { onCloseClick(it) }
    }

    private fun observeState() {
        // Equal consecutive states are skipped, so an unchanged state does not resubmit the lists.
        viewModel.screenState.distinctUntilChanged().observe(viewLifecycleOwner, ::handleEvent)
    }

    /**
     * The return value tells the caller whether the press was consumed. The first press starts the
     * close and returns true. A press during the animation does nothing and returns true. After
     * the animation, canGoBack is false, so the next call returns false.
     */
    fun onBackPressed2(): Boolean {
        if (canGoBack && !isClosing) {
            closeSummaryAnimated()
        }
        return canGoBack
    }

    private fun refreshSummary() {
        submitLists(isAnimated = false)
    }

    private fun updateToolbar() {
        with(binder.toolbar) {
            bindHeader(
                HeaderModel(
                    getString(R.string.or_summary),
                    product.subtitle,
                    null,
                    null
                )
            )
            applyPadding()
            applyDisplayMode(viewModel.displayMode)
        }
        // Set / update summary container background based on current display mode.
        run {
            // The when covers every DisplayMode, so each mode maps to its own background colour.
            @ColorRes val bgRes = when (viewModel.displayMode) {
                DisplayMode.AUTO -> co.belrovel.onereader.R.color.or_summary_background
                DisplayMode.DARK -> co.belrovel.onereader.R.color.or_summary_background_dark
                DisplayMode.LIGHT -> co.belrovel.onereader.R.color.or_summary_background_light
            }
            val bgColor = ContextCompat.getColor(requireContext(), bgRes)
            binder.summaryConstraint.setBackgroundColor(bgColor)
        }
    }

    private fun onArticlesChanged(articles: ArrayList<IArticle>) {
        if (articles.isNotEmpty()) {
            // Null entries are dropped; each remaining row bookmarks on the bookmark tap and
            // selects on the row tap.
            articleAdapter.submitList(articles.mapNotNull { article ->
                article?.let { item ->
                    viewModel.buildArticleItem(item).apply {
                        setOnBookmarkClick { openArticle(item) }
                        setOnItemClick { setSelectedArticle(item) }
                    }
                }
            })

            // For example, newInstance(id, 5) scrolls index 5 to the top on the first non-empty
            // list only.
            if (!hasScrolledToPosition) {
                linearLayoutManager.scrollToPositionWithOffset(currentArticlesPosition, 0)
                hasScrolledToPosition = true
            }
        }
    }

    private fun onBackClick(v: View) {
        activity?.onBackPressed()
    }

    private fun onCloseClick(v: View) {
        activity?.onBackPressed()
    }

    private fun handleProductState(state: SummaryViewModel.ProductState) {
        when (state) {
            is SummaryViewModel.ProductState.Loaded -> {
                product = state.product
                // centerLayoutManager was already created in setupRecyclerViews before product was
                // set, so its direction is applied here.
                centerLayoutManager.reverseLayout = product.direction == PageDirection.RIGHT_TO_LEFT
                updateToolbar()
                viewModel.loadArticles()
            }
            is SummaryViewModel.ProductState.Failed -> Unit
        }
    }

    /**
     * A RubricsLoaded state shows real rubrics; Ready shows animated placeholders; Empty shows
     * placeholders without animation.
     */
    private fun handleEvent(event: SummaryViewModel.ScreenState) {
        when (event) {
            is SummaryViewModel.ScreenState.RubricsLoaded -> setRubrics(event.rubrics)
            is SummaryViewModel.ScreenState.Ready -> submitLists()
            SummaryViewModel.ScreenState.Empty -> refreshSummary()
        }
    }

    private fun observeProduct() {
        viewModel.productState.distinctUntilChanged().observe(viewLifecycleOwner, ::handleProductState)
    }

    private fun setupRecyclerViews() {
        binder.articlesRecycler.layoutManager = linearLayoutManager
        binder.articlesRecycler.adapter = articleAdapter

        binder.rubricsRecycler.layoutManager = centerLayoutManager
        binder.rubricsRecycler.adapter = rubricAdapter
    }

    private fun observeArticles() {
        viewModel.articles.observe(viewLifecycleOwner, ::onArticlesChanged)
    }
}
