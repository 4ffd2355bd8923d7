/*
 * Base fragment for a horizontal, page-snapping article reader with a bottom personalization
 * panel. Subclasses supply the container, recycler view, progress bar and toolbar binding, assign
 * viewModel and the panel bindings, then call the setup functions. Settings flow one way: a button
 * click calls a ReaderViewModel method, and a LiveData observer reacts by updating the buttons and
 * writing the new value into every page item in articlesPagers before invoking that item's
 * callback. Two private flags, navViewsHidden and personalizeWidgetVisible, decide whether taps on
 * a page slide the toolbar and buttons away and which bottom buttons are enabled. Text-to-speech
 * goes through one lazily created TtsPlayer, which is stopped whenever the fragment pauses.
 */
package app.personalize

import app.article.adapters.ArticlePageAdapter
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.distinctUntilChanged
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.animation.expandRecyclerCache
import app.animation.hideGone
import app.animation.toggleVisibility
import app.animation.makeInvisible
import app.animation.makeVisible
import app.animation.slideHide
import app.animation.slideVertically
import app.binding.ArticlesPersonalizeBottomButtonsBinding
import app.binding.ArticlesPersonalizeBrightnessBinding
import app.binding.ArticlesPersonalizeDarkLightBinding
import app.binding.ArticlesPersonalizeLineSpacingBinding
import app.binding.PersonalizeTextSizeBinding
import app.binding.ToolbarBinding
import co.belrovel.onereader.R
import co.belrovel.onereader.data.DisplayMode
import co.belrovel.onereader.data.article.TextToPlayState
import co.belrovel.onereader.feature.base.view.layout.PreloadLinearLayoutManager
import co.belrovel.onereader.repository.BaseListener
import app.reader.ReaderViewModel
import app.tts.TtsPlayer
import app.ui.SnackbarHelper
import app.ui.applyDisplayMode
import app.ui.bindHeader
import app.reader.util.applyBottomButtonTheme
import app.reader.util.applyLineBackgroundTheme
import app.reader.util.applyLineSpacingButtonTheme
import app.reader.util.applyPersonalizeBrightnessTheme
import app.reader.util.applyTextSizeButtonTheme
import app.reader.util.getSummaryBackgroundColor

abstract class PersonalizeBaseFragment : Fragment() {

    /**
     * viewModel and all five bindings must be assigned by the subclass before any setup function
     * runs, because reading an unassigned lateinit property throws.
     */
    protected lateinit var viewModel: ReaderViewModel

    protected lateinit var textSizeBinding: PersonalizeTextSizeBinding
    protected lateinit var darkLightBinding: ArticlesPersonalizeDarkLightBinding
    protected lateinit var lineSpacingBinding: ArticlesPersonalizeLineSpacingBinding
    protected lateinit var brightnessBinding: ArticlesPersonalizeBrightnessBinding
    protected lateinit var personalizeBinding: ArticlesPersonalizeBottomButtonsBinding

    /**
     * Starts false, so the toolbar and bottom buttons begin on screen.
     */
    private var navViewsHidden = false
    /**
     * While true, share, listen and bookmark are enabled and page taps may toggle the nav views;
     * toggleWidgetVisibility flips it.
     */
    private var personalizeWidgetVisible = true

    protected val articlesAdapter by lazy {
        ArticlePageAdapter()
    }
    /**
     * Snaps each fling to a single page, giving pager-like paging on a plain RecyclerView.
     */
    private val snapHelper = PagerSnapHelper()
    private lateinit var scrollListener: RecyclerView.OnScrollListener
    /**
     * Holds the most recent list from itemsLiveData; until the first list arrives it is empty, so
     * setting changes reach no page.
     */
    protected var articlesPagers: List<ArticlePageAdapter.PageItem> = emptyList()
    /**
     * Created on first access, which may be onPause if the user never pressed listen.
     */
    private val ttsController by lazy { TtsPlayer() }

    protected abstract val personalizeContainer: ConstraintLayout
    protected abstract val articlesRecyclerView: RecyclerView
    protected abstract val progressBar: ProgressBar
    protected abstract val toolbarBinding: ToolbarBinding

    /**
     * Called only when navViewsHidden actually changes, after both slide animations have started.
     */
    open fun onNavViewsVisibilityChanged(navViewsAreHidden: Boolean) {
        // Optionnel à redéfinir dans les enfants
    }

    /**
     * A null argument flips the current state; any other value becomes navViewsHidden directly, so
     * true hides. For example, with navViewsHidden false, a null call gives newState true and
     * slides the toolbar and bottom buttons out, while a call with false does nothing.
     */
    open fun toggleNavViewsVisibility(shouldShow: Boolean?) {
        // Taps are ignored while the personalization widget is in its other state, so the toolbar
        // cannot slide under it.
        if (!personalizeWidgetVisible) return

        val newState = shouldShow ?: !navViewsHidden
        if (newState != navViewsHidden) {
            navViewsHidden = newState
            toolbarBinding.appBar.slideVertically(navViewsHidden)
            personalizeBinding.personalizeBottomButtons.slideHide(navViewsHidden)
            onNavViewsVisibilityChanged(navViewsHidden)
        }
    }

    /**
     * Marks the personalize button hovered when the flag is false and disables the other three
     * actions in that state.
     */
    private fun updateButtonsEnabled() {
        val isOverlay = personalizeWidgetVisible
        personalizeBinding.apply {
            personalizeIcon.setHovered(!isOverlay)
            personalizeText.setHovered(!isOverlay)

            shareConstraint.isEnabled = isOverlay
            shareText.isEnabled = isOverlay
            shareIcon.isEnabled = isOverlay

            listenConstraint.isEnabled = isOverlay
            listenIcon.isEnabled = isOverlay
            listenText.isEnabled = isOverlay

            bookmarkConstraint.isEnabled = isOverlay
            bookmarkIcon.isEnabled = isOverlay
            bookmarkText.isEnabled = isOverlay
        }
    }

    /**
     * Maps a speech state onto the listen button: LOADING swaps the icon and label for a spinner,
     * STARTED shows the mute icon, STOPPED and COMPLETED show the listen icon; any other state
     * leaves the button as it is.
     */
    protected fun updateListenState(state: TextToPlayState) {
        with(personalizeBinding) {
            when (state) {
                TextToPlayState.STARTED -> {
                    listenProgressBar.hideGone()
                    listenIcon.makeVisible()
                    listenText.makeVisible()

                    listenIcon.setImageDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.ic_or_mute,
                        ),
                    )
                }

                TextToPlayState.LOADING -> {
                    listenIcon.hideGone()
                    listenText.hideGone()

                    listenProgressBar.makeVisible()
                }

                TextToPlayState.STOPPED, TextToPlayState.COMPLETED -> {
                    listenIcon.makeVisible()
                    listenText.makeVisible()

                    // Unlike the STARTED branch, this skips the icon change when the fragment is
                    // detached instead of throwing.
                    context?.let { ctx ->
                        listenIcon.setImageDrawable(
                            ContextCompat.getDrawable(
                                ctx,
                                R.drawable.ic_or_listen,
                            ),
                        )
                    }

                    listenProgressBar.hideGone()
                }

                else -> {}
            }
        }
    }

    /**
     * Below API 28 the whole mode group is hidden and no observer or click listener is registered.
     */
    protected fun initDarkLightMode() {
        with(darkLightBinding) {
            if (Build.VERSION.SDK_INT < 28) {
                darkLightGroup.hideGone()
            } else {
                // Each emission re-themes every bound view and the container background, so all
                // bindings must be assigned before this runs.
                viewModel.displayModeLiveData.observe(viewLifecycleOwner) { displayMode ->
                    autoModeImage.setHovered(displayMode == DisplayMode.AUTO)
                    lightModeImage.setHovered(displayMode == DisplayMode.LIGHT)
                    darkModeImage.setHovered(displayMode == DisplayMode.DARK)

                    toolbarBinding.applyDisplayMode(displayMode)
                    personalizeBinding.applyBottomButtonTheme(displayMode)
                    textSizeBinding.applyTextSizeButtonTheme(displayMode)
                    lineSpacingBinding.applyLineSpacingButtonTheme(displayMode)
                    brightnessBinding.applyPersonalizeBrightnessTheme(displayMode)
                    darkLightBinding.applyLineBackgroundTheme(displayMode)

                    val color = ContextCompat.getColor(requireContext(), displayMode.getSummaryBackgroundColor())
                    personalizeContainer.setBackgroundColor(color)

                    Log.d("test", "initDisplayModePersonalization: ${articlesPagers.size}")
                    // Pushes the new mode into each page item and fires its callback so the
                    // visible pages redraw.
                    articlesPagers.forEach {
                        it.displayMode = displayMode
                        it.callback?.invoke()
                    }
                }

                darkModeImage.setOnClickListener {
                    viewModel.setDisplayMode(DisplayMode.DARK)
                }

                lightModeImage.setOnClickListener {
                    viewModel.setDisplayMode(DisplayMode.LIGHT)
                }

                autoModeImage.setOnClickListener {
                    viewModel.setDisplayMode(DisplayMode.AUTO)
                }
            }
        }
    }

    private fun setupBookmark() {
        with(personalizeBinding) {
            val readerSessionSettings = viewModel.readerSession.readerSettings
            // The bookmark button is shown or hidden once, from the session settings.
            bookmarkConstraint.toggleVisibility(readerSessionSettings.bookmarkEnabled)

            // Check if the current page item is bookmarked
            viewModel.bookmarkedLiveData.observe(viewLifecycleOwner) { isBookmarked ->
                bookmarkIcon.setHovered(isBookmarked == true)
            }

            bookmarkConstraint.setOnClickListener {
                // The snackbar is offset by the bottom buttons' height so it appears above them;
                // it is skipped if the view is already gone.
                viewModel.toggleBookmark {
                    view?.let { rootView ->
                        SnackbarHelper.show(rootView, -1, personalizeBottomButtons.height)
                    }
                }
            }
        }
    }

    protected fun toggleWidgetVisibility() {
        // The flag is flipped first so the slide, the completion callback and updateButtonsEnabled
        // all see the new value.
        personalizeWidgetVisible = !personalizeWidgetVisible
        personalizeBinding.personalizeWidgetContainer.slideHide(personalizeWidgetVisible, {
            // Once slid out, the container is made invisible
            if (personalizeWidgetVisible) {
                personalizeBinding.personalizeWidgetContainer.makeInvisible()
            }
        })

        // The auto-mode option is removed each time the widget toggles, once the view model
        // reports auto display disabled.
        if (viewModel.isAutoDisplayDisabled && darkLightBinding.autoModeImage.visibility != View.GONE) {
            darkLightBinding.autoModeImage.hideGone()
        }

        updateButtonsEnabled()
    }

    protected open fun setupActionButtons() {
        with(personalizeBinding) {
            // Both the personalize button and the open widget container toggle the widget, so
            // tapping the container closes it.
            personalizeConstraint.setOnClickListener {
                toggleWidgetVisibility()
            }

            personalizeWidgetContainer.setOnClickListener {
                toggleWidgetVisibility()
            }

            shareConstraint.setOnClickListener {
                viewModel.shareArticle()
            }

            listenConstraint.setOnClickListener {
                toggleListening()
            }
        }
    }

    /**
     * A tap while speaking releases the player and returns; otherwise it starts speech.
     */
    protected fun toggleListening() {
        if (ttsController.isSpeaking) {
            ttsController.release()
            return
        }

        // Does nothing when there is no item to play or its text is empty.
        val articleToPlay = viewModel.textToPlayItem?.takeIf { it.text.isNotEmpty() } ?: return

        // The language comes from the session settings; every state the player reports goes to the
        // view model with the article and to the listen button.
        ttsController.speak(
            this@PersonalizeBaseFragment.requireContext(),
            articleToPlay.text,
            viewModel.readerSession.readerSettings.textToSpeechPreferredLanguage,
            object : BaseListener<TextToPlayState> {
                override fun onSuccessListener(result: TextToPlayState) {
                    super.onSuccessListener(result)
                    viewModel.notifyTextToPlayStateChanged(articleToPlay.article, result)
                    updateListenState(result)
                }

                override fun onFailure(throwable: Throwable) {
                    super.onFailure(throwable)
                }
            },
        )
    }

    protected fun setupBrightness() {
        with(brightnessBinding) {
            // The system brightness is read only when lastPosition is -1, otherwise the seek bar
            // keeps its current progress.
            if (viewModel.lastPosition == -1) {
                brightnessSeekbar.progress = Settings.System.getInt(
                    requireContext().contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS,
                )
            }

            brightnessSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }

                // Changes only this activity's window brightness, never the system setting.
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    val layoutParams = requireActivity().window.attributes
                    // Divides progress by 255 to get the window's 0–1 scale; for example, progress
                    // 128 gives about 0.50 and 255 gives 1.0.
                    layoutParams.screenBrightness = (1f * progress) / 255f
                    requireActivity().window.attributes = layoutParams
                }
            })
        }
    }

    private fun setupLineSpacing() {
        with(lineSpacingBinding) {
            // The buttons are disabled at the view model's wide and compact limits, then every
            // page gets the new multiplier and redraws.
            viewModel.lineSpacingLiveData.observe(viewLifecycleOwner) { lineSpacingMultiplier ->
                increaseLineSpacingImage.isEnabled = !viewModel.isLineSpacingWide
                decreaseLineSpacingImage.isEnabled = !viewModel.isLineSpacingCompact

                articlesPagers.forEach {
                    it.lineSpacingMultiplier = lineSpacingMultiplier
                    it.callback?.invoke()
                }
            }

            increaseLineSpacingImage.setOnClickListener {
                viewModel.increaseLineSpacing()
            }

            decreaseLineSpacingImage.setOnClickListener {
                viewModel.decreaseLineSpacing()
            }
        }
    }

    private fun setupTextSize() {
        with(textSizeBinding) {
            // Same pattern as line spacing: the limits disable minus or plus, and each page item
            // receives the new multiplier.
            viewModel.textSizeLiveData.observe(viewLifecycleOwner) { fontSizeMultiplier ->
                minusImage.isEnabled = !viewModel.isTextSizeMinimal
                plusImage.isEnabled = !viewModel.isTextSizeLarge

                articlesPagers.forEach {
                    it.textSizeMultiplier = fontSizeMultiplier
                    it.callback?.invoke()
                }
            }

            minusImage.setOnClickListener {
                viewModel.decreaseTextSize()
            }

            plusImage.setOnClickListener {
                viewModel.increaseTextSize()
            }
        }
    }

    /**
     * Each step registers observers on viewLifecycleOwner, so this must run after the view exists.
     */
    protected fun setupPersonalizeViews() {
        setupTextSize()
        setupLineSpacing()
        initDarkLightMode()
        setupBrightness()
        setupBookmark()
    }

    protected open fun setupToolbarActions() {
        // A null info leaves the header as it was.
        viewModel.infoLiveData.observe(viewLifecycleOwner) { info ->
            if (info != null) {
                toolbarBinding.bindHeader(info)
            }
        }
        toolbarBinding.backButton.setOnClickListener {
            activity?.onBackPressed()
        }
    }

    /**
     * Restores the status bar icon style and color before super, while requireView still returns
     * the view.
     */
    override fun onDestroyView() {
        val windowInsetsController = WindowInsetsControllerCompat(requireActivity().window, requireView())
        windowInsetsController.isAppearanceLightStatusBars = requireContext().resources.getBoolean(R.bool.light_status_bar)
        requireActivity().window.statusBarColor = ContextCompat.getColor(
            requireContext(),
            R.color.or_toolbar_background_color,
        )
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Stops speech whenever the fragment leaves the foreground.
        ttsController.stopWithNotice()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model's preferences are saved only when the fragment itself is destroyed, not
        // on each view teardown.
        viewModel.savePreferences()
    }

    protected fun setupRecyclerView() {
        val layoutManager = PreloadLinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)

        scrollListener = object : RecyclerView.OnScrollListener() {
            // Reports the fully visible page on every scroll state change; mid-swipe no page may
            // be fully visible, and the layout manager then returns -1.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Track the current article being viewed
                val position = layoutManager.findFirstCompletelyVisibleItemPosition()
                viewModel.onFirstVisibleItemChanged(position)
            }
        }

        articlesRecyclerView.apply {
            // The snap helper must be attached once; attaching it again to the same RecyclerView
            // would register its listeners twice.
            snapHelper.attachToRecyclerView(this)
            expandRecyclerCache()
            setLayoutManager(layoutManager)
            setAdapter(articlesAdapter)
            addOnScrollListener(scrollListener)
            val readerSessionSettings = viewModel.readerSession.readerSettings
            // Share and listen visibility are read once from the session settings here.
            personalizeBinding.shareConstraint.toggleVisibility(readerSessionSettings.shareEnabled)
            personalizeBinding.listenConstraint.toggleVisibility(readerSessionSettings.textToSpeechEnabled)
        }
    }

    protected fun observeArticles() {
        // distinctUntilChanged drops a consecutive list equal to the previous one, so an unchanged
        // list neither resets page callbacks nor scrolls back to the saved position.
        viewModel.itemsLiveData.distinctUntilChanged().observe(viewLifecycleOwner) { libraryItems ->
            progressBar.hideGone()

            libraryItems.onEach {
                // Every page item receives the nav toggle so a tap on a page can show or hide the
                // toolbar and bottom buttons.
                it.onToggleNavListener = this@PersonalizeBaseFragment::toggleNavViewsVisibility
            }

            articlesPagers = libraryItems
            // The saved position is restored on each new list, once the adapter holds it (the
            // list is diffed in the background); it is not kept from the user's scroll.
            articlesAdapter.submitList(articlesPagers) {
                articlesRecyclerView.scrollToPosition(viewModel.currentPosition)
            }
            // The bottom buttons appear only once the first list has arrived.
            personalizeBinding.root.makeVisible()
        }
    }
}
