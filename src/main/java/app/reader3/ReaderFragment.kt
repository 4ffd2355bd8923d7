/*
 * Runs a paged reader screen: a horizontal, snapping list of page spreads, a bottom sheet holding
 * a flat plan of page thumbnails and an article summary, and a toolbar that slides in and out
 * together with the sheet. Startup depends on the shared cover image: bindCover loads it, and
 * initReader runs when the cover fails to load, when the enter transition ends, or at once when
 * there is no cover. initReader wires the lists and listeners, asks the view model to load the
 * product and then observes it; a Loaded state drives showProduct and the page observer, and a
 * Failed state drives the fallback view. The hidden flag, flipped by toggleSheet, keeps toolbar
 * and sheet in step, while userInteracting and the delayed hideTask hide them one second after a
 * page change unless a touch or pause marks the user as interacting first.
 */
package app.reader3

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.transition.Transition
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import androidx.annotation.UiThread
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.distinctUntilChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import co.belrovel.onereader.R
import co.belrovel.onereader.data.SharedPrefKeys
import co.belrovel.onereader.data.article.IArticle
import co.belrovel.onereader.data.error.ReaderError
import co.belrovel.onereader.data.product.ArticleBox
import co.belrovel.onereader.data.product.AudioBox
import co.belrovel.onereader.data.product.Box
import co.belrovel.onereader.data.product.ExternalLinkBox
import co.belrovel.onereader.data.product.HTMLBox
import co.belrovel.onereader.data.product.InternalLinkBox
import co.belrovel.onereader.data.product.InternalVideoBox
import co.belrovel.onereader.data.product.MailLinkBox
import co.belrovel.onereader.data.product.Page
import co.belrovel.onereader.data.product.PageDirection
import co.belrovel.onereader.data.product.Product
import co.belrovel.onereader.data.product.SlideShowBox
import co.belrovel.onereader.feature.OneReaderActivity
import co.belrovel.onereader.feature.base.view.layout.CenterLayoutManager
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HALF_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN
import app.binding.ReaderFragmentBinding
import model.PageItem
import navigation.ReaderNavigator
import app.reader.page.PageViewHolder2
import app.reader.pages.FlatPlanAdapter
import app.reader.pages.PageAdapter
import app.pdf.PageRenderer
import reader.ReaderViewModel
import reader.ReaderViewModelFactory
import flatplan.scroll.FlatPlanPageClickListener
import flatplan.scroll.PageScrollListener
import session.SessionRegistry
import app.ui.article.MiniSummaryAdapter
import app.ui.applyProductProgress
import app.ui.bindProduct
import app.ui.setReadingProgress
import app.ui.setSummaryVisible
import sheet.SheetTouchListener
import app.animation.ResourceListener
import app.animation.animateBackgroundTintChange
import app.animation.animateTextColorChange
import app.animation.fadeTo
import app.animation.hideGone
import app.animation.isTablet
import app.animation.makeVisible
import app.animation.setProgressAnimated
import app.animation.slideVertically

class ReaderFragment : Fragment() {

    companion object {
        /**
         * Values are written to fields, not to fragment arguments, so only readerSessionId
         * survives recreation (through onSaveInstanceState and onCreate); after recreation
         * sharedImageUrl is null and bindCover takes the no-cover path.
         */
        fun newInstance(
            readerSessionId: String,
            sharedImageUrl: String?,
            sharedElementRatio: Float?,
        ): ReaderFragment {
            return ReaderFragment().apply {
                this.readerSessionId = readerSessionId
                this.sharedElementRatio = sharedElementRatio
                this.sharedImageUrl = sharedImageUrl
            }
        }
    }

    // region properties
    private lateinit var viewModel: ReaderViewModel
    private lateinit var readerSessionId: String
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var flatPlanLayoutManager: CenterLayoutManager
    private lateinit var scrollListener: RecyclerView.OnScrollListener
    private var sharedImageUrl: String? = null
    private var coverBitmap: Bitmap? = null
    private var sharedElementRatio: Float? = null
    /**
     * True while the toolbar is slid away and the sheet is asked to be hidden; only
     * setAppBarVisible writes it, and updateSheetState reads it.
     */
    private var hidden: Boolean = false
    /**
     * Set together with pendingArticle when an article tap first has to hide the sheet;
     * sheetCallback opens the stored article once the sheet reports STATE_HIDDEN.
     */
    private var articleDeferred = false
    private var pendingArticle: IArticle? = null
    /**
     * Stops the tutorial from being opened twice by the same fragment instance, since
     * showTutorialIfNeeded runs on every Loaded state.
     */
    private var tutorialShown = false
    /**
     * Stays true until the cover-loading path has started the reader; the Glide listener and the
     * transition listener both check it before calling initReader and then clear it.
     */
    private var postponedEnter = true
    /**
     * Makes a fling on the pages list settle on exactly one item.
     */
    private val pagerSnapHelper = PagerSnapHelper()
    private var _binding: ReaderFragmentBinding? = null
    /**
     * Throws outside the onCreateView to onDestroyView window, because _binding is null there.
     */
    private val binding get() = _binding!!
    private val sheetBehaviorLazy = lazy { BottomSheetBehavior.from(binding.flatPlan.flatPlanLayout) }
    private val touchHandlerLazy = lazy { SheetTouchListener(sheet) }
    /**
     * The lambda reads coverBitmap on first access, which happens in setupPagesRecycler; whatever
     * bitmap Glide has delivered by then is the one the adapter gets.
     */
    private val pagesAdapterLazy = lazy {
        PageAdapter(
            false,
            assetsRepository,
            coverBitmap,
            onViewClickListener = ::onPagesViewClicked,
            onEnrichmentClicked = ::onEnrichmentClicked,
        )
    }
    /**
     * Reads the view model, so this and summaryAdapterLazy must not be touched before onCreate has
     * assigned it.
     */
    private val flatPlanAdapterLazy = lazy {
        FlatPlanAdapter(
            viewModel.getReaderSession().readerSettings.enabledDoublePage,
            assetsRepository
        )
    }
    private val summaryAdapterLazy = lazy {
        MiniSummaryAdapter(
            assetsRepository,
            viewModel.getReaderSession().readerSettings.isFaceCropEnabled,
            ::onArticleClicked
        )
    }
    private val summaryLayoutManager = LinearLayoutManager(context)
    /**
     * One scroller instance is reused for every summary scroll triggered by the selected-page
     * observer.
     */
    private val smoothScrollerLazy = lazy { TopSnapSmoothScroller(context) }
    private lateinit var assetsRepository: PageRenderer
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // readerSessionId is lateinit; it must come either from newInstance or from this saved
        // key, or the factory line below throws UninitializedPropertyAccessException.
        if (savedInstanceState != null && savedInstanceState.containsKey("READER_SESSION_ID_KEY")) {
            readerSessionId = savedInstanceState.getString("READER_SESSION_ID_KEY")!!
        }
        val viewModelFactory = ReaderViewModelFactory(readerSessionId)
        viewModel = ViewModelProvider(this, viewModelFactory)[ReaderViewModel::class.java]
        assetsRepository = SessionRegistry.getSession(readerSessionId).assetsRepository

        // Sync initial reader UI configuration
        val configuration = requireContext().resources.configuration
        // Gives the view model the current configuration up front, since onConfigurationChanged
        // only fires on later changes and isLandscape is read while laying out the sheet.
        viewModel.onConfigurationChanged(configuration)
    }
    // endregion

    // region lifecycle
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ReaderFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes both listeners added in setupPagesRecycler before the binding is dropped.
        binding.pagesRecyclerView.clearOnScrollListeners()
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        // Marking the user as interacting makes any pending hideTask skip hiding, so toolbar and
        // sheet are not hidden while the screen is paused.
        userInteracting = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("READER_SESSION_ID_KEY", readerSessionId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // bindCover may start the reader directly; hideFallbackView then resets the fallback view
        // regardless of which path was taken.
        bindCover()
        hideFallbackView()
    }
    // endregion

    // region init
    private fun bindCover() {
        // With a shared image the reader waits for it; the cover ImageView carries the shared
        // transition name so the enter transition can animate into it.
        if (!sharedImageUrl.isNullOrEmpty()) {
            with (binding.coverImage) {
                val params = layoutParams as ConstraintLayout.LayoutParams
                // The ratio string becomes the constraint dimension ratio, so the cover keeps the
                // proportions it had in the previous screen.
                params.dimensionRatio = sharedElementRatio.toString()
                layoutParams = params
                transitionName = "oneReaderImageTransition"
                // Loads at the view's current size; the listener stores the result in the fragment
                // so pagesAdapterLazy can pass it on later.
                Glide.with(context)
                    .asBitmap()
                    .load(sharedImageUrl)
                    .override(width, height)
                    .listener(ResourceListener { coverBitmap, _ ->
                        this@ReaderFragment.coverBitmap = coverBitmap
                        // A loaded bitmap only fills the cover and leaves the start of the reader
                        // to the transition listener; a failed load (null) starts the reader here,
                        // guarded by postponedEnter so it happens once.
                        if (coverBitmap != null) {
                            this.setImageBitmap(coverBitmap)
                        } else if (postponedEnter) {
                            postponedEnter = false
                            initReader()
                        }
                        // The landscape lock and the start of the postponed transition run in both
                        // the success and failure cases, right after the load finishes.
                        if (SessionRegistry.getSession(readerSessionId).readerSettings.isLandscapeOnly) {
                            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        }
                        activity?.startPostponedEnterTransition()
                    })
                    .submit()
            }
        } else {
            // Without a cover there is nothing to wait for, so orientation, transition and reader
            // all start at once.
            if (SessionRegistry.getSession(readerSessionId).readerSettings.isLandscapeOnly) {
                activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
            activity?.startPostponedEnterTransition()

            initReader()
        }

        // Registered on the activity window's shared-element transition, which may be absent; in
        // that case nothing is added and initReader depends on the other two paths.
        activity?.window?.sharedElementEnterTransition?.addListener(object : Transition.TransitionListener {
            override fun onTransitionStart(transition: Transition) {}

            // When the cover loaded, this is where the reader starts; the transition name is then
            // cleared so the cover no longer takes part in shared-element transitions.
            override fun onTransitionEnd(transition: Transition) {
                if (postponedEnter) {
                    initReader()
                    binding.coverImage.transitionName = null
                    postponedEnter = false
                }
            }

            override fun onTransitionCancel(transition: Transition) {}

            override fun onTransitionPause(transition: Transition) {}

            override fun onTransitionResume(transition: Transition) {}
        })
    }

    private fun setupFlatPlan() {
        // Horizontal thumbnail strip; the item animator is removed so current-page changes rebind
        // without animation.
        flatPlanLayoutManager = CenterLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        binding.flatPlan.flatPlanRecycler.layoutManager = flatPlanLayoutManager
        binding.flatPlan.flatPlanRecycler.itemAnimator = null
        binding.flatPlan.flatPlanRecycler.adapter = flatPlanAdapter
        flatPlanAdapter.setFlatPlanPageClickListener(object : FlatPlanPageClickListener {
            override fun onPageClick(page: Page) {
                // Sets the tapped page, jumps the pages list to the spread that now holds it and
                // reports that spread index to the view model, which then updates the page
                // observers.
                viewModel.setCurrentPage(page.number)
                val previousIndex = viewModel.getSpreadIndex()
                binding.pagesRecyclerView.scrollToPosition(viewModel.getSpreadIndex())
                viewModel.onPageScrolled(previousIndex)
            }
        })

        binding.flatPlan.miniSummaryRecycler.layoutManager = summaryLayoutManager
        binding.flatPlan.miniSummaryRecycler.adapter = summaryAdapter
    }

    private fun setupPagesRecycler() {
        // Snapping must be attached before scrolling so swipes land on whole spreads.
        pagerSnapHelper.attachToRecyclerView(binding.pagesRecyclerView)
        layoutManager = LinearLayoutManager(
            requireContext(),
            RecyclerView.HORIZONTAL,
            false
        )
        // On every scroll state change, reports the first fully visible spread;
        // findFirstCompletelyVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when no
        // item is fully visible.
        scrollListener =  object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                viewModel.onPageScrolled(layoutManager.findFirstCompletelyVisibleItemPosition())
            }
        }

        val pageScrollListener = PageScrollListener(
            binding.pagesRecyclerView,
            layoutManager
        )
        // The fragment's layoutManager field is assigned here; showProduct later changes its
        // reverseLayout and assigns it again.
        with(binding.pagesRecyclerView) {
            layoutManager = this@ReaderFragment.layoutManager
            adapter = pagesAdapter
            addOnScrollListener(scrollListener)
            addOnScrollListener(pageScrollListener)
        }
    }

    /**
     * Order matters: the lists and layout managers must exist before a Loaded state reaches
     * showProduct, and toggleSheet flips hidden from false to true, so the reader opens with
     * toolbar and sheet hidden.
     */
    private fun initReader() {
        setupPagesRecycler()
        bindClickListeners()
        bindTouchListeners()
        setupFlatPlan()
        bindFlatPlanListeners()
        viewModel.loadProduct()
        toggleSheet()
        observeEvents()
    }
    // endregion

    // region sheet
    private val sheetCallback = object : BottomSheetCallback() {
        // Keeps the view model informed of every sheet state, releases a deferred article, and
        // pins the articles indicator to the two resting positions.
        @SuppressLint("SwitchIntDef")
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            viewModel.onSheetStateChanged(newState)
            // Opening goes through onArticleClicked, which now sees STATE_HIDDEN and navigates,
            // clearing pendingArticle and articleDeferred.
            if (articleDeferred && newState == BottomSheetBehavior.STATE_HIDDEN) {
                pendingArticle?.let { onArticleSelected(it) }
            }
            when (newState) {
                BottomSheetBehavior.STATE_COLLAPSED -> {
                    // Collapsed: the indicator sits one peek height above the bottom, i.e. on top
                    // of the collapsed sheet.
                    binding.availableArticles.translationY = -sheet.peekHeight.toFloat()
                    binding.availableArticles.alpha = 1f
                }
                BottomSheetBehavior.STATE_HIDDEN -> {
                    // Hidden: indicator and arrow go back to the bottom edge and become fully
                    // opaque.
                    binding.availableArticles.translationY = 0f
                    binding.availableArticlesArrow.translationY = 0f
                    binding.availableArticles.alpha = 1f
                    binding.availableArticlesArrow.alpha = 1f
                }
                else -> {}
            }
        }

        // slideOffset runs from -1 (hidden) through 0 (collapsed) to 1 (expanded); the indicator
        // follows the sheet's top edge and fades as the sheet opens.
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            val rootView = view ?: return
            val parentHeight = requireView().height
            val sheetTop = parentHeight - sheet.peekHeight

            if (binding.flatPlan.flatPlanLayout.isVisible) {
                if (slideOffset <= 0f && slideOffset >= -1f) {
                    // Phase 1 — BETWEEN HIDDEN and COLLAPSED
                    val translation = -sheet.peekHeight * (slideOffset + 1)
                    binding.availableArticles.translationY = translation
                    binding.availableArticlesArrow.translationY = translation
                } else if (slideOffset > 0f) {
                    // Phase 2 — BETWEEN COLLAPSED and EXPANDED
                    val translation =
                        -sheet.peekHeight - (sheetTop * slideOffset)

                    binding.availableArticles.translationY = translation

                    // The offset at which the sheet top reaches half the view height (tablet or
                    // portrait) or the full height (phone landscape). Example: 2000 px portrait,
                    // peek 200 gives (1000 - 200) / 1800 ≈ 0.444, so offset 0.222 gives alpha 0.5
                    // and offset 0.444 gives alpha 0.
                    val fullThreshold =
                        ((if (requireContext().isTablet() || !viewModel.isLandscape())
                            rootView.height / 2f
                        else rootView.height.toFloat())
                                - sheet.peekHeight) / sheetTop

                    val alpha = 1f - (slideOffset / fullThreshold)
                    binding.availableArticles.alpha = alpha
                }
            }
        }
    }

    /**
     * Inverts hidden; toolbar, sheet and indicator colors all follow from setAppBarVisible.
     */
    fun toggleSheet() {

        setAppBarVisible(!hidden)
    }

    /**
     * The argument becomes the hidden flag: true slides the app bar away and hides the sheet,
     * false brings both back.
     */
    fun setAppBarVisible(isHidden: Boolean) {
        hidden = isHidden
        binding.orToolbar.appBar.slideVertically(hidden)
        updateSheetState()
    }

    @UiThread
    private fun updateSheetState() {
        // Hiding: when articles exist and the flat plan is shown, the indicator animates to its
        // end colors and the arrow fades in so the user can reopen the sheet.
        if (hidden) {
            if (viewModel.getHasArticles() && binding.flatPlan.flatPlanLayout.isVisible) {
                binding.availableArticles.alpha = 1f
                binding.availableArticles.animateBackgroundTintChange(
                    R.color.available_articles_indicator_start_bg_color,
                    R.color.available_articles_indicator_end_bg_color,
                    true,
                )
                binding.availableArticles.animateTextColorChange(
                    R.color.available_articles_indicator_start_text_color,
                    R.color.available_articles_indicator_end_text_color,
                    true,
                )
                binding.availableArticlesArrow.fadeTo(1f)
            }
            // isHideable has to be true before STATE_HIDDEN is requested, because the behavior
            // does not hide a sheet that is not hideable.
            sheet.isHideable = true
            sheet.state = STATE_HIDDEN
        } else {
            if (viewModel.getHasArticles()) {
                binding.availableArticles.animateBackgroundTintChange(
                    R.color.available_articles_indicator_start_bg_color,
                    R.color.available_articles_indicator_end_bg_color,
                    false,
                )
                binding.availableArticles.animateTextColorChange(
                    R.color.available_articles_indicator_start_text_color,
                    R.color.available_articles_indicator_end_text_color,
                    false,
                )
                binding.availableArticlesArrow.fadeTo(0f)
            }
            // Showing: the sheet is locked against hiding and rests collapsed, with the indicator
            // animating back to its start colors.
            sheet.isHideable = false
            sheet.state = STATE_COLLAPSED
            binding.flatPlan.flatPlanLayout.makeVisible()
        }
    }

    /**
     * Maps an article index to its first page through the view model, then moves there like any
     * other page jump.
     */
    fun goToArticleIndex(articleIndex: Int) {
        goToPage(viewModel.getArticleFirstPage(articleIndex))
    }

    fun onArticleSelected(article: IArticle) {
        onArticleClicked(article)
    }

    /**
     * Navigation only happens once the sheet is hidden; otherwise the sheet is toggled and the
     * article is parked until sheetCallback sees STATE_HIDDEN. Navigation needs an
     * OneReaderActivity host and throws for any other activity.
     */
    private fun onArticleClicked(article: IArticle) {
        if (sheet.state == BottomSheetBehavior.STATE_HIDDEN) {
            if (activity is OneReaderActivity) {
                ReaderNavigator.openArticle(activity as OneReaderActivity, readerSessionId, article)
                pendingArticle = null
                articleDeferred = false
            } else {
                throw Exception("Parent Activity should Be OneReaderActivity")
            }
        } else {
            toggleSheet()
            pendingArticle = article
            articleDeferred = true
        }
    }

    /**
     * The view model maps the page to a spread index; scrolling uses that index, and
     * isCalledFromArticles is forwarded to onPageScrolled unchanged.
     */
    private fun goToPage(pageNumber: Int, isCalledFromArticles: Boolean = false) {
        viewModel.setCurrentPage(pageNumber)
        binding.pagesRecyclerView.scrollToPosition(viewModel.getSpreadIndex())
        viewModel.onPageScrolled(viewModel.getSpreadIndex(), isCalledFromArticles)
    }

    private fun showNoArticles() {
        with(sheet) {
            // Sizes the sheet to its content and stops dragging, since there is no summary to pull
            // up.
            isFitToContents = true
            isDraggable = false
        }
        binding.availableOnlyPdf.hideGone()
        binding.availableArticlesArrow.hideGone()
        binding.availableArticles.hideGone()
        binding.flatPlan.flatPlanLine.hideGone()
        binding.orToolbar.setSummaryVisible(false)
    }

    fun showTutorialIfNeeded() {
        // Three gates: tutorials enabled in the session settings, the session listener allowing
        // them, and the TUTORIAL_DISPLAYED preference not yet set (it is only read here).
        if (SessionRegistry.getSession(readerSessionId).readerSettings.showReaderTutorials) {
            if (SessionRegistry.getSession(readerSessionId).readerListener?.canOpenTutorials() == true && !tutorialShown) {
                val prefs = requireContext().getSharedPreferences(
                    SharedPrefKeys.SHARED_PREFERENCES_NAME.key,
                    Context.MODE_PRIVATE
                )
                if (!prefs.getBoolean(SharedPrefKeys.TUTORIAL_DISPLAYED.key, false)) {
                    tutorialShown = true
                    ReaderNavigator.showReader(parentFragmentManager, readerSessionId)
                }
            }
        }
    }

    private fun refreshPageItem(index: Int) {
        // Returns null for a spread that is not laid out, in which case nothing is refreshed; only
        // PageViewHolder2 holders are invalidated.
        val holder = binding.pagesRecyclerView.findViewHolderForAdapterPosition(index)
        if (holder is PageViewHolder2) {
            holder.invalidatePages()
        }
    }

    private fun onPagesViewClicked() {
        // A tap on the pages counts as interaction, so a pending hideTask will not hide again
        // right after this toggle.
        userInteracting = true
        toggleSheet()
    }

    private fun onOrientationChanged(newConfig: Configuration) {
        val landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        // Recenters the thumbnail strip on the current page after the width change.
        binding.flatPlan.flatPlanRecycler.smoothScrollToPosition(flatPlanAdapter.indexOfPage())

        // On a phone turned to landscape, collapse the half-expanded sheet after a short delay
        if (sheet.state == STATE_HALF_EXPANDED && !requireContext().isTablet() && landscape) {
            // Phone landscape uses a near-zero half-expanded ratio, so a sheet left half-expanded
            // is moved to collapsed 300 ms later on the main thread.
            Handler(Looper.getMainLooper()).postDelayed({
                sheet.state = STATE_COLLAPSED
            }, 300L)
        }
    }

    // endregion

    // region adapters
    private val sheet by sheetBehaviorLazy
    /**
     * These delegates are lazy, so declaring them here is fine; they are first read after the view
     * exists, from initReader onward.
     */
    private val pagesAdapter by pagesAdapterLazy
    private val flatPlanAdapter by flatPlanAdapterLazy
    private val summaryAdapter by summaryAdapterLazy
    private val smoothScroller by smoothScrollerLazy
    private val touchHandler by touchHandlerLazy
    // endregion

    // region Auto-hide logic properties
    private val autoHideDelay = 1000L
    /**
     * Main-looper handler used only to post and cancel hideTask.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Starts true so nothing auto-hides before the first page change; observeCurrentPage sets it
     * false, and touches, taps and onPause set it true.
     */
    private var userInteracting = true
    /**
     * Hides toolbar and sheet only when nobody touched anything since the page change, they are
     * currently shown, and the sheet is resting collapsed.
     */
    private val hideTask = Runnable {
        if (!userInteracting && !hidden && sheet.state == STATE_COLLAPSED) {
            toggleSheet()
        }
    }
    // endregion

    // region state/ui
    private fun showError(readerError: ReaderError) {
        // The cover is removed and the toolbar and sheet hidden so the fallback view is the only
        // content.
        binding.coverImage.hideGone()
        setAppBarVisible(true)
        // The retry action is passed only when the error allows it; retry resets the fallback view
        // and loads again, which emits a new reader state. The last action closes the activity.
        binding.fallbackView.showFallback(
            readerError.title,
            readerError.message,
            readerError.imageResId,
            if (readerError.canRetry) {
                {
                    hideFallbackView()
                    viewModel.loadProduct()
                }
            } else null,
            {
                activity?.finish()
            },
        )
    }

    private fun hideFallbackView() {
        // Resets the fallback view through showPopInView; called at startup and before each retry.
        binding.fallbackView.showPopInView()
    }

    private fun onEnrichmentClicked(box: Box) {
        // The view model hears about every enrichment tap before the box type picks the action; a
        // box of any type not listed does nothing more.
        viewModel.onEnrichmentClicked(box)
        when (box) {
            is ArticleBox -> onArticleClicked(box.article)
            is InternalLinkBox -> goToPage(box.page)
            is MailLinkBox -> ReaderNavigator.composeMail(requireActivity(), box)
            is ExternalLinkBox -> ReaderNavigator.openExternalLink(requireActivity(), box)
            is InternalVideoBox -> ReaderNavigator.showMedia(requireActivity(), box.videoUri)
            is HTMLBox -> ReaderNavigator.showHtml(requireActivity(), box)
            is SlideShowBox -> ReaderNavigator.openSlideShow(requireActivity(), box)
            is AudioBox -> ReaderNavigator.showMedia(requireActivity(), box.audioUri, false)
        }
    }

    /**
     * Applies a loaded product: articles state, toolbar, page direction, page list, fading cover,
     * flat plan and sheet sizing, then jumps to the selected spread.
     */
    private fun showProduct(product: Product) {
        binding.fallbackView.hideGone()
        setArticlesAvailable(product.hasArticles)
        binding.orToolbar.bindProduct(viewModel.getReaderSession().readerSettings, product)
        binding.orToolbar.applyProductProgress(product)
        val reverseDirection = product.direction == PageDirection.RIGHT_TO_LEFT
        // Right-to-left products reverse both lists so the first page starts at the right;
        // reassigning the layout manager applies the change to the pages list.
        layoutManager.reverseLayout = reverseDirection
        flatPlanLayoutManager.reverseLayout = reverseDirection
        binding.pagesRecyclerView.layoutManager = layoutManager
        // Display mode, direction and enrichment visibility are set before submitList so the new
        // items bind with them.
        pagesAdapter.setDoublePageDisplay(viewModel.isDoublePage())
        pagesAdapter.setPageDirection(product.direction)
        pagesAdapter.setEnrichmentVisible(viewModel.canLongPressArticles())
        pagesAdapter.submitList(product.pages.map { PageItem(it, viewModel.isDoublePage()) })
        binding.coverImage.run {
            val animation = AlphaAnimation(1f, 0f)// Change alpha from visible to invisible
            animation.duration = 300 // duration in ms
            // Keeps the cover at alpha 0 after the animation ends instead of snapping back to
            // visible.
            animation.fillAfter = true
            animation.start()
            setAnimation(animation)
        }
        // The current page is set before the thumbnails are submitted, so the highlighted item and
        // the scroll target below agree.
        flatPlanAdapter.setCurrentPage(viewModel.getSelectedPageNumber())
        binding.orToolbar.setReadingProgress(viewModel.getSelectedPageNumber())
        flatPlanAdapter.setPageDirection(product.direction)
        flatPlanAdapter.submitList(product.pages)
        binding.flatPlan.flatPlanRecycler.smoothScrollToPosition(flatPlanAdapter.indexOfPage())
        with(sheet) {
            // Removing before adding keeps a single sheetCallback registered when showProduct runs
            // again after a retry.
            removeBottomSheetCallback(sheetCallback)
            isFitToContents = false
            // Half-expanded covers half the screen except on phone landscape, where a tiny
            // positive ratio is used because the behavior rejects 0; onArticlesButtonClick uses
            // full expansion there instead.
            halfExpandedRatio = if (requireContext().isTablet()) {
                0.5f
            } else {
                if (viewModel.isLandscape()) 0.00001f else 0.5f
            }
            addBottomSheetCallback(sheetCallback)
        }
        binding.pagesRecyclerView.scrollToPosition(viewModel.getSpreadIndex())
    }

    private fun observeEvents() {
        // Observers are tied to the view lifecycle, so they stop when the view is destroyed.
        viewModel.getReaderState().observe(viewLifecycleOwner) { readerEvent ->
            when(readerEvent) {
                is ReaderViewModel.UiState.Loaded -> {
                    // The page observer is attached only after the product is shown, because it
                    // reads the flat plan adapter and the pages list that showProduct fills.
                    showProduct(readerEvent.getProduct())
                    observeCurrentPage()
                    showTutorialIfNeeded()
                }
                is ReaderViewModel.UiState.Failed -> showError(readerEvent.getError())
            }
        }
    }

    private fun observeArticleCount() {
        // distinctUntilChanged passes only changed counts, so the indicator is rebuilt only when
        // the number differs.
        viewModel.getVisiblePageCount().distinctUntilChanged().observe(viewLifecycleOwner) { articleCount ->
            updateAvailableArticles(articleCount)
        }
    }

    private fun observeCurrentPage() {
        // For each new page number, the visible spread is refreshed and the toolbar progress
        // animated to the selected page.
        viewModel.getPageNumber().distinctUntilChanged().observe(viewLifecycleOwner) { pageIndex ->
            refreshPageItem(viewModel.getSpreadIndex())
            binding.orToolbar.readingProgress.setProgressAnimated(viewModel.getSelectedPageNumber())
            // Runs only when the page maps to a different thumbnail than the one currently marked,
            // which filters out page numbers that land on the same thumbnail.
            if (flatPlanAdapter.indexOfPage(pageIndex) != flatPlanAdapter.indexOfPage()) {
                binding.availableOnlyPdf.fadeTo(0f)
                handler.removeCallbacks(hideTask)
                // Restarts the one-second auto-hide countdown: any earlier task is cancelled,
                // interaction is reset, and the task is posted again.
                userInteracting = false
                handler.postDelayed(hideTask, autoHideDelay)
                flatPlanAdapter.setCurrentPage(pageIndex)
                binding.flatPlan.flatPlanRecycler.smoothScrollToPosition(flatPlanAdapter.indexOfPage())
            }
        }
    }

    private fun setupSummary() {
        // Loading shows 30 null placeholders with layout suppressed; the loaded list releases the
        // layout and either fills the summary or switches to the no-articles layout when empty.
        viewModel.getArticlesState().observe(viewLifecycleOwner) { articlesState ->
            when (articlesState) {
                is ReaderViewModel.ArticlesState.Loading -> {
                    // Placeholder items while the articles load
                    summaryAdapter.submitList(arrayOfNulls<IArticle>(30).toList())
                    binding.flatPlan.miniSummaryRecycler.suppressLayout(true)
                }
                is ReaderViewModel.ArticlesState.ArticlesLoaded -> {
                    binding.flatPlan.miniSummaryRecycler.suppressLayout(false)
                    if (articlesState.getArticles().isEmpty()) {
                        showNoArticles()
                    } else {
                        summaryAdapter.submitList(articlesState.getArticles())
                        observeArticleCount()
                    }
                }
            }
        }
        // Scrolls the summary so the selected entry snaps to the top of the list, reusing the
        // single TopSnapSmoothScroller.
        viewModel.getSelectedPage().distinctUntilChanged().observe(viewLifecycleOwner) {
            smoothScroller.targetPosition = it
            summaryLayoutManager.startSmoothScroll(smoothScroller)
        }
    }

    private fun setArticlesAvailable(areArticlesAvailable: Boolean) {
        // With articles, the summary is enabled and its observers attached; without, the sheet is
        // locked to its content and the article indicators are removed.
        if (areArticlesAvailable) {
            binding.orToolbar.setSummaryVisible(true)
            binding.flatPlan.miniSummaryRecycler.makeVisible()
            binding.flatPlan.noArticlesGroup.hideGone()
            setupSummary()
            observeArticleCount()
        } else {
            with(sheet) {
                isFitToContents = true
                isDraggable = false
            }
            // The PDF-only hint shows the first time the view model's long-press flag is off and
            // sets it, so later calls on the same view model hide it.
            if (!viewModel.isLongPressActive()) {
                binding.availableOnlyPdf.makeVisible()
                viewModel.setLongPressActive(true)
            } else {
                binding.availableOnlyPdf.hideGone()
            }
            binding.availableArticlesArrow.hideGone()
            binding.availableArticles.hideGone()
            binding.flatPlan.flatPlanLine.hideGone()
            binding.orToolbar.setSummaryVisible(false)
        }

    }

    private fun updateAvailableArticles(articleCount: Int) {
        // Zero hides indicator and arrow; 1 uses the singular string, 2 or more the plural, both
        // formatted with the count.
        if (articleCount == 0) {
            binding.availableArticles.hideGone()
            binding.availableArticlesArrow.hideGone()
        } else {
            binding.availableArticles.text =
                requireContext().getString(
                    if (articleCount > 1) {
                        R.string.or_articles_plural
                    } else {
                        R.string.or_article_singular
                    },
                    articleCount,
                )
            binding.availableArticles.makeVisible()
            binding.availableArticlesArrow.makeVisible()
            // The indicator fades in only while the sheet is dragging, hidden or collapsed, not
            // while it is half or fully expanded.
            if (sheet.state == BottomSheetBehavior.STATE_DRAGGING ||
                sheet.state == STATE_HIDDEN ||
                sheet.state == STATE_COLLAPSED
            ) {
                binding.availableArticles.fadeTo(1f)
            }
            // The arrow is only needed when the sheet is hidden or the flat plan is not shown.
            if (sheet.state == STATE_HIDDEN || !binding.flatPlan.flatPlanLayout.isVisible) {
                binding.availableArticlesArrow.fadeTo(1f)
            }
        }
    }
    // endregion

    class TopSnapSmoothScroller(context: Context?) : LinearSmoothScroller(context) {
        /**
         * Vertical smooth scrolls end with the target's top aligned to the top of the list.
         */
        override fun getVerticalSnapPreference(): Int {
            return SNAP_TO_START
        }
    }

    // region click listeners
    @SuppressLint("ClickableViewAccessibility")
    private fun bindTouchListeners() {
        // The toolbar consumes every touch and cancels a pending auto-hide.
        binding.orToolbar.root.setOnTouchListener { v: View, event: MotionEvent ->
            onToolbarTouch(v, event)
        }

        // Summary touches go to SheetTouchListener, which was built around this sheet behavior.
        binding.flatPlan.miniSummaryRecycler.setOnTouchListener { v: View, event: MotionEvent ->
            onSummaryTouch(v, event)
        }
    }

    private fun bindClickListeners() {
        // Back, summary and the articles indicator are the only click targets bound here; page
        // taps come through the pages adapter callbacks.
        binding.orToolbar.backButton.setOnClickListener { v: View ->
            onBackClick(v)
        }
        binding.orToolbar.summaryButton.setOnClickListener { v: View ->
            onOpenSummaryClick(v)
        }
        binding.availableArticles.setOnClickListener { v: View ->
            onArticlesButtonClick(v)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindFlatPlanListeners() {
        // Any click listener makes the layout clickable, so taps on the sheet background are
        // consumed here instead of reaching the pages below.
        binding.flatPlan.flatPlanLayout.setOnClickListener { v: View -> ignoreClick(v) }
        // Both touch handlers mark interaction and return false, so the touch still reaches the
        // views' normal handling.
        binding.appBarSpace.setOnTouchListener { v: View, event: MotionEvent -> onPagesTouchDown(v, event) }
        binding.flatPlan.root.setOnTouchListener { v: View, event: MotionEvent ->  onFlatPlanTouched(v, event) }
    }
    // endregion

    // region listeners
    @Suppress("DEPRECATION")
    private fun onBackClick(@Suppress("unused") view: View) {
        activity?.onBackPressed()
    }

    private fun onOpenSummaryClick(@Suppress("unused") view: View) {
        // Opens the article pager at the selected page, or at 0 when nothing has been selected
        // yet.
        ReaderNavigator.showArticlePager(parentFragmentManager, readerSessionId, viewModel.getSelectedPage().value ?: 0)
    }

    private fun onArticlesButtonClick(@Suppress("unused") view: View) {
        // The state is read before toggling, so both checks see the sheet as it was when tapped.
        val currentState = sheet.state
        // Example: hidden becomes shown and collapsed, then opens half-expanded (portrait or
        // tablet) or expanded (phone landscape); collapsed opens directly; half-expanded or
        // expanded only toggles, which hides the sheet.
        if (currentState != BottomSheetBehavior.STATE_COLLAPSED) {
            toggleSheet()
        }
        if (currentState != BottomSheetBehavior.STATE_HALF_EXPANDED && currentState != STATE_EXPANDED) {
            sheet.state = if (requireContext().isTablet() || !viewModel.isLandscape()) STATE_HALF_EXPANDED else STATE_EXPANDED
        }
    }

    private fun onSummaryTouch(@Suppress("unused") view: View, event: MotionEvent): Boolean {
        // Returns the touch listener's result, so the summary list sees the event only when that
        // listener returns false.
        return touchHandler.onTouch(view, event)
    }

    private fun onToolbarTouch(@Suppress("unused") view: View, @Suppress("unused") event: MotionEvent): Boolean {
        // Returning true consumes the touch, and no interaction flag is changed here.
        handler.removeCallbacks(hideTask)
        return true
    }

    private fun ignoreClick(@Suppress("unused") view: View) {

    }

    private fun onPagesTouchDown(@Suppress("unused") view: View, @Suppress("unused") event: MotionEvent): Boolean {
        userInteracting = true
        return false
    }

    private fun onFlatPlanTouched(@Suppress("unused") view: View, @Suppress("unused") event: MotionEvent): Boolean {
        userInteracting = true
        return false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The local orientation handling runs before the view model receives the new
        // configuration.
        onOrientationChanged(newConfig)
        viewModel.onConfigurationChanged(newConfig )
    }
    // endregion
}
