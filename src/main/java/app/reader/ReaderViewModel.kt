/*
 * Holds the reader screen's state for one reader session, resolved by id. It turns the article
 * list into page items and tracks which article is current. Open, share, page-change, text-to-play
 * and bookmark events go to the session's listener. Display mode, line spacing and text size are
 * read from SharedPreferences during construction and written back by savePreferences. Subclasses
 * supply the header model and the bookmark and state refreshes.
 */
package app.reader

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.article.adapters.ArticleBlockAdapter
import app.article.adapters.ArticlePageAdapter
import app.article.model.ArticleHeaderModel
import app.article.model.ArticleItems
import app.article.model.ArticleToPlay
import app.article.model.TextItem
import app.article.model.WebItem
import app.model.HeaderModel
import co.belrovel.onereader.data.DisplayMode
import co.belrovel.onereader.data.SharedPrefKeys
import co.belrovel.onereader.data.article.ArticleImageType
import co.belrovel.onereader.data.article.ArticleNative
import co.belrovel.onereader.data.article.ArticleWeb
import co.belrovel.onereader.data.article.IArticle
import co.belrovel.onereader.data.article.TextToPlayState
import co.belrovel.onereader.data.error.ReaderError
import co.belrovel.onereader.data.product.Product
import co.belrovel.onereader.data.session.ReaderSession
import co.belrovel.onereader.repository.BaseListener
import session.SessionRegistry

abstract class ReaderViewModel(
    private val readerSessionId: String,
    private val sharedPreferences: SharedPreferences
): ViewModel() {
    companion object {}

    sealed class ViewState {
        class Loaded(val product: Product) : ViewState()
        class Failed(val error: ReaderError) : ViewState()
    }

    /**
     * Resolved on first access; init already reaches it through isAutoDisplayDisabled, so the
     * session must be registered in SessionRegistry before this view model is built.
     */
    val readerSession: ReaderSession by lazy {
        SessionRegistry.getSession(readerSessionId)
    }

    val viewStateLiveData = MutableLiveData<ViewState>()

    val itemsLiveData = MutableLiveData<List<ArticlePageAdapter.PageItem>>()

    val infoLiveData = MutableLiveData<HeaderModel>()

    val bookmarkedLiveData = MutableLiveData<Boolean>()

    val textSizeLiveData = MutableLiveData<Double>()

    val lineSpacingLiveData = MutableLiveData<Double>()

    val displayModeLiveData = MutableLiveData<DisplayMode>()

    val pageLiveData = MutableLiveData<Int>()

    var currentPosition: Int = 0

    var lastPosition: Int = -1
        private set

    /**
     * Each assignment rebuilds itemsLiveData, and the items keep the text size, spacing and
     * display mode values current at that moment.
     */
    var articles: List<IArticle> = ArrayList()
        set(value) {
            field = value
            itemsLiveData.value = value.toItems()
        }

    /**
     * createInfo runs after the field is assigned, so subclasses read the new article when
     * building the header.
     */
    var currentArticle: IArticle? = null
        set(value) {
            bookmarkedLiveData.value = value?.isBookmarked == true
            field = value
            bookmarkedLiveData.value = value?.isBookmarked == true
            infoLiveData.value = createInfo()
        }

    init {
        loadPreferences()
    }

    protected abstract fun createInfo(): HeaderModel

    abstract fun refreshBookmark()

    abstract fun refreshState()

    private fun loadPreferences() {
        // The stored name is parsed with DisplayMode.valueOf, which throws for an unknown name;
        // AUTO becomes LIGHT when the session settings disable automatic display mode.
        val mode = sharedPreferences.getString(SharedPrefKeys.DISPLAY_CONFIG.key, DisplayMode.AUTO.toString())
            ?.let { DisplayMode.valueOf(it) }
            ?.let { if (isAutoDisplayDisabled && it == DisplayMode.AUTO) DisplayMode.LIGHT else it }
        if (mode != null) {
            displayModeLiveData.value = mode
        }
        // These defaults, 1.5 and 1.0, are the same fallbacks used by savePreferences and the step
        // methods.
        lineSpacingLiveData.value =
            sharedPreferences.getFloat(SharedPrefKeys.LINE_SPACING_CONFIG.key, 1.5F).toDouble()
        textSizeLiveData.value =
            sharedPreferences.getFloat(SharedPrefKeys.TEXT_SIZE_CONFIG.key, 1F).toDouble()
    }

    /**
     * Unset LiveData values are saved as their defaults, and apply() writes in the background
     * without reporting failure.
     */
    fun savePreferences() {
        sharedPreferences
            .edit()
            .putString(
                SharedPrefKeys.DISPLAY_CONFIG.key,
                (displayModeLiveData.value
                    ?: DisplayMode.AUTO).toString()
            )
            .putFloat(
                SharedPrefKeys.LINE_SPACING_CONFIG.key,
                (lineSpacingLiveData.value ?: 1.5).toFloat()
            )
            .putFloat(SharedPrefKeys.TEXT_SIZE_CONFIG.key, (textSizeLiveData.value ?: 1.0).toFloat())
            .apply()
    }

    /**
     * Only ArticleWeb and ArticleNative become items; other article types are dropped and a null
     * list yields an empty one.
     */
    private fun List<IArticle>?.toItems(): List<ArticlePageAdapter.PageItem> {
        return this?.mapNotNull {
            when (it) {
                is ArticleWeb -> {
                    WebItem(it.url)
                }
                is ArticleNative -> {
                    buildNativeItem(it)
                }
                else -> null
            }?.apply {
                textSizeMultiplier = textSizeLiveData.value
                lineSpacingMultiplier = lineSpacingLiveData.value
                displayMode = displayModeLiveData.value ?: DisplayMode.AUTO
            }
        } ?: listOf()
    }

    private fun buildNativeItem(article: ArticleNative): ArticleItems {
        // The cover prefers the local path over the server path and is null when there is no
        // DEFAULT image.
        val cover = article.images[ArticleImageType.DEFAULT]
        val coverUrl = cover?.localPath
            ?: cover?.serverPath

        val contents = article.contents.map {
            TextItem(it.content)
        }

        // The block list starts with the header, followed by one TextItem per content entry in
        // order.
        return ArticleItems(
            mutableListOf<ArticleBlockAdapter.BlockItem>(
                ArticleHeaderModel(
                    ArticleBlockAdapter.BlockType.HEADER_IMAGE_AFTER,
                    article.rubric,
                    article.title,
                    article.subtitle,
                    article.surtitle,
                    article.author,
                    article.readingTime,
                    coverUrl
                ),
            ).apply {
                addAll(contents)
            }
        )
    }

    fun setDisplayMode(displayMode: DisplayMode) {
        // Only an actual change is persisted, and saving writes all three settings, not just the
        // display mode.
        if (displayMode != displayModeLiveData.value) {
            displayModeLiveData.value = displayMode
            savePreferences()
        }
    }

    /**
     * Example: from 1.0, five increases of 0.1F widened to Double give about 1.5000000075, which
     * passes this 1.5 threshold.
     */
    val isTextSizeLarge: Boolean
        get() {
            return textSizeLiveData.value?.let {
                it >= 1.5F
            } == true
        }

    /**
     * A null size counts as 1.0; there is no clamping and no saving here, so callers check
     * isTextSizeLarge first.
     */
    fun increaseTextSize() {
        textSizeLiveData.value = (textSizeLiveData.value ?: 1.0) + 0.1F
    }

    val isTextSizeMinimal: Boolean
        get() {
            return textSizeLiveData.value?.let {
                it <= 0.5F
            } == true
        }

    /**
     * Callers check isTextSizeMinimal first, since this neither clamps at 0.5 nor saves.
     */
    fun decreaseTextSize() {
        textSizeLiveData.value = (textSizeLiveData.value ?: 1.0) - 0.1F
    }

    val isLineSpacingCompact: Boolean
        get() {
            return lineSpacingLiveData.value?.let {
                it <= 1.0F
            } == true
        }

    val isLineSpacingWide: Boolean
        get() {
            return lineSpacingLiveData.value?.let {
                it >= 2.0F
            } == true
        }

    /**
     * A null spacing counts as 1.5; the limits live only in isLineSpacingCompact and
     * isLineSpacingWide.
     */
    fun increaseLineSpacing() {
        lineSpacingLiveData.value = (lineSpacingLiveData.value ?: 1.5) + 0.1F
    }

    fun decreaseLineSpacing() {
        lineSpacingLiveData.value = (lineSpacingLiveData.value ?: 1.5) - 0.1F
    }

    /**
     * Uses the current article, or the first one when none is selected, and moves the page to its
     * firstPage.
     */
    fun openArticles() {
        (currentArticle ?: articles.firstOrNull())?.let {
            readerSession.readerListener?.onArticlesOpened(it)
            pageLiveData.value = it.firstPage
        }
    }

    fun shareArticle() {
        currentArticle?.let {
            readerSession.readerListener?.onShareClicked(it)
        }
    }

    /**
     * Skips negative positions and the position already current, and reports currentArticle, so
     * callers set the article before calling and update currentPosition after.
     */
    fun notifyArticleChange(position: Int) {
        if (position == currentPosition || position < 0) return
        currentArticle?.let {
            readerSession.readerListener?.onArticleChange(it)
            pageLiveData.value = it.firstPage
        }
    }

    fun selectArticle(article: IArticle) {
        articles.indexOf(article).let { position ->
            if (position >= 0) {
                currentArticle = article
                // currentPosition is updated only after this call; assigning it first would make
                // the position check return early.
                notifyArticleChange(position)
                currentPosition = position
            }
        }
    }

    /**
     * When the index is out of range the current article stays as it was, but the new position is
     * still reported and stored.
     */
    fun onFirstVisibleItemChanged(value: Int) {
        (articles.getOrNull(value))?.let {
            currentArticle = it
        }
        notifyArticleChange(value)
        currentPosition = value
    }

    val isAutoDisplayDisabled: Boolean
        get() = !readerSession.readerSettings.shouldEnableAutoDisplayMode

    fun notifyTextToPlayStateChanged(article: IArticle, state: TextToPlayState) {
        readerSession.readerListener?.onTextToPlayStateChanged(article, state)
    }

    /**
     * Null when there is no current article, no listener, or the listener returns no text.
     */
    val textToPlayItem: ArticleToPlay?
        get() = currentArticle?.let {
            readerSession.readerListener?.getTextToPlay(it)?.let { text ->
                ArticleToPlay(it, text)
            }
        }

    /**
     * The flip is optimistic and a null flag counts as false; after each success callback the
     * bookmark is refreshed, and onResult runs only when the result is true.
     */
    fun toggleBookmark(onResult: () -> Unit) {
        currentArticle?.let { current ->
            current.isBookmarked = !(current.isBookmarked ?: false)
            bookmarkedLiveData.value = current.isBookmarked ?: false
            readerSession.readerListener?.onArticleBookMarkClicked(current, true, object : BaseListener<Boolean> {
                override fun onSuccessListener(result: Boolean) {
                    super.onSuccessListener(result)
                    refreshBookmark()
                    if (result) onResult.invoke()
                }
            })
        }
    }
}
