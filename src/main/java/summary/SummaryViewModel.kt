/*
 * Backs a summary screen that lists a session's articles under a rubric filter. The ReaderSession
 * is looked up lazily in SessionRegistry by id, and articles and the product are loaded through
 * its productRepository. Results are published through the screenState, productState and articles
 * LiveData. loadArticles must succeed before applyRubricFilter, selectRubric or toggleBookmark
 * run, because they read allArticles, which is set only in that success callback. Every item
 * builder binds its model to the displayMode fixed at construction.
 */
package summary

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.belrovel.onereader.data.DisplayMode
import co.belrovel.onereader.data.SharedPrefKeys
import co.belrovel.onereader.data.article.ArticleImageType
import co.belrovel.onereader.data.article.IArticle
import co.belrovel.onereader.data.error.ReaderError
import co.belrovel.onereader.data.product.Product
import co.belrovel.onereader.data.session.ReaderSession
import co.belrovel.onereader.repository.BaseListener
import app.ui.article.model.ArticleItem
import app.ui.model.CardModel
import app.ui.model.TextRubricModel
import app.ui.article.model.SectionItem
import app.pdf.PageRenderer
import session.SessionRegistry
import app.ui.article.ArticleAdapter

class SummaryViewModel(
    private val readerSessionId: String,
    val assetsRepository: PageRenderer,
    sharedPreferences: SharedPreferences,
    private val isOpenedFromArticles: Boolean,
    private val noFilterRubricTitle: String
) : ViewModel() {

    /**
     * Resolved on first access; an id missing from SessionRegistry throws NotFoundException at
     * that moment, which happens while the view model is being constructed.
     */
    private val readerSession: ReaderSession by lazy { SessionRegistry.getSession(readerSessionId) }

    /**
     * Reading this before loadArticles has succeeded throws UninitializedPropertyAccessException.
     */
    lateinit var allArticles: List<IArticle>
    /**
     * Index 0 holds noFilterRubricTitle, and the rest are trimmed, uppercased, distinct rubrics in
     * first-seen order; stays null until the first successful load.
     */
    var rubricTitles: ArrayList<String>? = null

    val screenState = MutableLiveData<ScreenState>()
    val productState = MutableLiveData<ProductState>()
    val articles = MutableLiveData<ArrayList<IArticle>>()

    private var selectedRubricPosition = 0
    private var product: Product? = null

    private var summaryOpened = false

    // The saved display mode is only honoured when the summary is opened from the articles
    val displayMode: DisplayMode =
        sharedPreferences.getString(SharedPrefKeys.DISPLAY_CONFIG.key, defaultDisplayMode().toString())
            ?.takeIf { isOpenedFromArticles }
            ?.let { DisplayMode.valueOf(it) } ?: DisplayMode.AUTO

    /**
     * Tells the session listener that the summary opened, passing whether it came from the
     * articles.
     */
    init {
        if (!summaryOpened) {
            readerSession.readerListener?.onSummaryOpened(isOpenedFromArticles)
            summaryOpened = true
        }
    }

    /**
     * Runs while displayMode is initialised, before the init block, even when the saved preference
     * is then ignored; this is where readerSession is first resolved.
     */
    private fun defaultDisplayMode(): DisplayMode =
        if (readerSession.readerSettings.shouldEnableAutoDisplayMode) DisplayMode.AUTO else DisplayMode.LIGHT

    /**
     * The range 0..30 is inclusive, so 31 placeholder sections are built.
     */
    fun buildLoadingItems(isAnimated: Boolean): List<SectionItem> =
        (0..30).map { SectionItem(isAnimated).apply { bind(displayMode) } }

    fun buildArticleItem(article: IArticle): ArticleItem {
        val type = if (article.isBigImage) ArticleAdapter.ArticleType.ARTICLE_BIG_IMAGE else ArticleAdapter.ArticleType.ARTICLE
        // A big-image article prefers SUMMARY_BIG, and every article then falls back to
        // SUMMARY_SMALL and then DEFAULT. For example, a big-image article without SUMMARY_BIG
        // uses SUMMARY_SMALL. With none of the three, downloadImage is null.
        val image = (if (article.isBigImage) article.images[ArticleImageType.SUMMARY_BIG]
        else null) ?: article.images[ArticleImageType.SUMMARY_SMALL]
        ?: article.images[ArticleImageType.DEFAULT]
        // downloadImage defers loading to the PageRenderer until it is called with a context and a
        // download listener.
        return ArticleItem(
            type,
            article.title,
            article.preview,
            article.rubric,
            article.readingTime,
            article.isBookmarked,
            readerSession.readerSettings.isFaceCropEnabled,
            {},
            downloadImage = image?.let { img ->
                { context, downloadListener -> assetsRepository.loadArticleImage(img, context, downloadListener) }
            }
        ).apply { bind(displayMode) }
    }

    fun buildRubricItem(rubric: String): TextRubricModel =
        TextRubricModel(rubric).apply { bind(displayMode) }

    fun applyRubricFilter() {
        // Position 0 means no filter. A new ArrayList is always posted, so observers receive a
        // fresh list instance.
        val filtered: Collection<IArticle> = if (selectedRubricPosition == 0) allArticles
        else allArticles.filter {
            // Comparison ignores case and outer spaces, so " sport " matches "SPORT". If
            // rubricTitles is null, only articles with a null rubric match. A position past the
            // end of rubricTitles throws.
            it.rubric?.trim()?.uppercase() == rubricTitles?.get(selectedRubricPosition)?.trim()?.uppercase()
        }
        articles.value = ArrayList(filtered)
    }

    /**
     * The position indexes rubricTitles as emitted in RubricsLoaded.
     */
    fun selectRubric(position: Int) {
        selectedRubricPosition = position
        applyRubricFilter()
    }

    /**
     * On success the listener's Boolean becomes the article's bookmark state and the filtered list
     * is republished. onArticleAddToBookmark runs only when that result is true.
     */
    fun toggleBookmark(article: IArticle, onArticleAddToBookmark: () -> Unit) {
        readerSession.readerListener?.onArticleBookMarkClicked(article, false, object : BaseListener<Boolean> {
            override fun onSuccessListener(result: Boolean) {
                super.onSuccessListener(result)
                // Matched by equals; if no article matches, nothing changes but the list is still
                // republished.
                allArticles.find { it == article }?.isBookmarked = result
                applyRubricFilter()
                if (result) onArticleAddToBookmark()
            }
        })
    }

    /**
     * Builds 31 placeholder cards, because the range is inclusive.
     */
    fun buildLoadingRubrics(isAnimated: Boolean): List<CardModel> =
        (0..30).map { CardModel(isAnimated).apply { bind(displayMode) } }

    fun loadArticles() {
        readerSession.productRepository.getAllArticles(
            {
                allArticles = it
                // Rubrics [" Sport", "sport", null, "News"] give [noFilterRubricTitle, "SPORT",
                // "NEWS"].
                val titles = ArrayList<String>().apply {
                    add(noFilterRubricTitle)
                    addAll(it.mapNotNull { article -> article.rubric?.trim()?.uppercase() }
                        .distinct())
                }
                screenState.value = ScreenState.RubricsLoaded(titles)
                // Read before rubricTitles is replaced, so this is the title chosen under the
                // previous list.
                val selectedTitle = rubricTitles?.getOrNull(selectedRubricPosition)
                rubricTitles = titles
                // The previously selected rubric is kept when it is still present, so the same
                // filter applies after a reload; otherwise the filter goes back to position 0.
                selectedRubricPosition = selectedTitle?.let { title -> titles.indexOf(title) }?.takeIf { it >= 0 } ?: 0
                applyRubricFilter()
            },
            {
                // allArticles keeps its earlier value and stays uninitialised if the first load
                // fails.
                screenState.value = ScreenState.Empty
                articles.value = ArrayList()
            }
        )
    }

    /**
     * Only a successful load moves screenState to Ready; a failure is reported only through
     * productState.
     */
    fun loadProduct() {
        readerSession.productRepository.getProduct(
            { loadedProduct ->
                product = loadedProduct
                productState.value = ProductState.Loaded(loadedProduct)
                screenState.value = ScreenState.Ready
            },
            { error ->
                productState.value = ProductState.Failed(error)
            }
        )
    }

    sealed class ScreenState {
        /**
         * Holds the same list instance that loadArticles then stores in rubricTitles.
         */
        class RubricsLoaded(val rubrics: ArrayList<String>) : ScreenState()
        object Ready : ScreenState()
        object Empty : ScreenState()
    }

    sealed class ProductState {
        class Loaded(val product: Product) : ProductState()
        class Failed(val error: ReaderError) : ProductState()
    }
}
