/*
 * Holds reader screen state for one session looked up by id, and publishes the product, page
 * number, selected article and visible article count through LiveData. loadProduct fetches the
 * product, sets the starting page, reports it, and fetches articles when the product has them.
 * fetchArticles then selects an article and counts visible articles for the current page.
 * Scrolling maps a pager position to a page index, which depends on the double-page mode set in
 * onConfigurationChanged. Methods that read productResult need loadProduct's success callback to
 * have run first, or the lateinit read throws.
 */
package reader

import android.content.res.Configuration
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.belrovel.onereader.data.article.IArticle
import co.belrovel.onereader.data.error.ReaderError
import co.belrovel.onereader.data.product.Box
import co.belrovel.onereader.data.product.Product
import co.belrovel.onereader.data.session.ReaderSession
import com.google.android.material.bottomsheet.BottomSheetBehavior
import session.SessionRegistry

class ReaderViewModel(private val readerSessionId: String) : ViewModel() {

    sealed class UiState {
        class Loaded(private val product: Product) : UiState() {
            fun getProduct(): Product {
                return product
            }
        }

        class Failed(private val error: ReaderError) : UiState() {
            fun getError(): ReaderError {
                return error
            }
        }
    }

    sealed class ArticlesState {
        object Loading : ArticlesState()
        class ArticlesLoaded(private val articles: List<IArticle>) : ArticlesState() {
            fun getArticles(): List<IArticle> {
                return articles
            }
        }
    }

    /**
     * Set only in loadProduct's success callback; setCurrentPage, onPageScrolled, toPageIndex,
     * canLongPressArticles and the even-page branch of updateVisiblePageCount throw before then.
     */
    private lateinit var productResult: Product
    private var doublePage = false
    private var hasArticles = false
    private var issueMarkedRead = false
    private var landscape = false
    private var longPressActive = false
    private val readerState = MutableLiveData<UiState>()
    private val pageNumber = MutableLiveData<Int>()
    private val selectedPage = MutableLiveData<Int>()
    private val articlesState = MutableLiveData<ArticlesState>()
    private var articles: List<IArticle> = emptyList()
    /**
     * Resolved from SessionRegistry on first access, then reused.
     */
    private val readerSessionLazy: Lazy<ReaderSession> = lazy { SessionRegistry.getSession(readerSessionId) }
    /**
     * -1 means no page is chosen yet, so loadProduct starts at the settings' target page.
     */
    private var selectedPageNumber = -1
    /**
     * Last page passed to notifyPageRead; a repeated report of that page is skipped.
     */
    private var lastRequestedPage = -1
    /**
     * An index into productResult.pages, not a page number; it is -1 if setCurrentPage gets a
     * number that no page has.
     */
    private var currentPageIndex = 0
    private val visiblePageCount = MutableLiveData<Int>()
    /**
     * Last open or collapsed state, so opening is reported only when coming from collapsed.
     */
    private var sheetState = BottomSheetBehavior.STATE_COLLAPSED

    init {
        Log.d(ReaderViewModel::class.java.name, "View Model is Created")
    }

    fun getReaderSession(): ReaderSession {
        return readerSessionLazy.value
    }

    fun getPageNumber(): MutableLiveData<Int> {
        return pageNumber
    }

    fun getReaderState(): MutableLiveData<UiState> {
        return readerState
    }

    fun setHasArticles(hasArticles: Boolean) {
        this.hasArticles = hasArticles
    }

    fun getSelectedPage(): MutableLiveData<Int> {
        return selectedPage
    }

    fun getArticlesState(): MutableLiveData<ArticlesState> {
        return articlesState
    }

    fun getSelectedPageNumber(): Int {
        return selectedPageNumber
    }

    fun getHasArticles(): Boolean {
        return hasArticles
    }

    fun getVisiblePageCount(): MutableLiveData<Int> {
        return visiblePageCount
    }

    fun isDoublePage(): Boolean {
        return doublePage
    }

    /**
     * The set counts an article that spans both facing pages once.
     */
    fun updateVisiblePageCount(centerPageNumber: Int) {
        val visibleArticles = mutableSetOf<IArticle>()

        // count the distinct articles on this page and, in double page mode, on its facing page
        visibleArticles.addAll(getArticlesOnPage(centerPageNumber))
        if (doublePage && centerPageNumber != 1) {
            // Odd pages pair with the page before and even pages with the page after, so 4 and 5
            // each add the other. An even last page has no partner, and page 1 stands alone.
            val additionalPage = if (centerPageNumber % 2 == 1) centerPageNumber - 1 else if (centerPageNumber == productResult.pages.size) null else centerPageNumber + 1
            if (additionalPage != null) {
                visibleArticles.addAll(getArticlesOnPage(additionalPage))
            }
        }
        visiblePageCount.setValue(visibleArticles.size)
    }

    fun selectArticleForPage(pageNumber: Int) {
        // select the first article that starts or ends at or after this page
        var firstArticleForPage: IArticle? = articles.find { it.firstPage ?: 0 >= pageNumber || it.lastPage ?: 0 >= pageNumber }
        if (firstArticleForPage == null) {
            // go backwards in page numbers and get first article
            var count = pageNumber

            // Steps down one page at a time. With articles on pages 2-3 and 5-6, page 8 matches
            // nothing until count reaches 6, which picks the 5-6 article.
            while (count > 0 && firstArticleForPage == null) {
                count--
                firstArticleForPage = articles.find { it.firstPage ?: 0 >= count || it.lastPage ?: 0 >= count }
            }
        }

        // Publishes the article's position in the list, not a page number.
        firstArticleForPage?.let {
            val index = articles.indexOf(it)
            if (index >= 0) {
                selectedPage.value = index
            }
        }
    }

    fun setCurrentPage(pageNumber: Int) {
        selectedPageNumber = pageNumber
        currentPageIndex = productResult.pages.indexOfFirst { it.number == pageNumber }
    }

    fun isLandscape(): Boolean {
        return landscape
    }

    fun setLongPressActive(active: Boolean) {
        longPressActive = active
    }

    fun isLongPressActive(): Boolean {
        return longPressActive
    }

    /**
     * Double-page mode needs landscape and the session setting. The product reloads only when the
     * orientation flips, not when only the setting changes.
     */
    fun onConfigurationChanged(config: Configuration) {
        val current = landscape
        landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE
        doublePage = landscape && getReaderSession().readerSettings.enabledDoublePage
        if (current != landscape) {
            loadProduct()
        }
    }

    fun onEnrichmentClicked(box: Box) {
        getReaderSession().readerListener?.onEnrichmentClicked(box)
    }

    fun onSheetStateChanged(newState: Int) {
        // if now opened
        if (newState == BottomSheetBehavior.STATE_HALF_EXPANDED || newState == BottomSheetBehavior.STATE_EXPANDED) {
            if (sheetState == BottomSheetBehavior.STATE_COLLAPSED) {
                getReaderSession().readerListener?.onMiniSummaryOpened()
            }
            sheetState = newState
        } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
            sheetState = newState
        }
    }

    fun canLongPressArticles(): Boolean {
        return productResult.hasArticles && getReaderSession().readerSettings.shouldEnableLongPressOnArticles
    }

    /**
     * Returns 0 for an out-of-range position or an article without a first page.
     */
    fun getArticleFirstPage(position: Int): Int {
        if (articles.size > position && position >= 0) {
            return articles[position].firstPage ?: 0
        }
        return 0
    }

    fun getSpreadIndex(): Int {
        // Index 0 is a spread by itself and later indexes pair up: indexes 1 and 2 give spread 1,
        // and 3 and 4 give spread 2.
        return if (doublePage) currentPageIndex / 2 + currentPageIndex % 2 else currentPageIndex
    }

    /**
     * Reports at most once per view model, although loadProduct calls it on every load, including
     * orientation reloads.
     */
    fun markIssueRead() {
        if (!issueMarkedRead) {
            getReaderSession().readerListener?.onIssueRead()
            issueMarkedRead = true
        }
    }

    /**
     * Negative positions are ignored; isCalledFromArticles is only passed on to the listener.
     */
    fun onPageScrolled(position: Int, isCalledFromArticles: Boolean = false) {
        if (position >= 0) {
            currentPageIndex = toPageIndex(position)
            setCurrentPage(productResult.pages[currentPageIndex].number)
            notifyPageRead(selectedPageNumber, isCalledFromArticles)
        }
    }

    fun toPageIndex(position: Int): Int {
        return if (doublePage) {
            // Position 0 is the lone first page, and each later position starts at its left page,
            // so position 2 gives index 3. With 10 pages, positions above 5 clamp to index 9.
            when {
                position <= 0 -> 0
                position > productResult.pages.size / 2 -> productResult.pages.size - 1
                else -> position * 2 - 1
            }
        } else {
            when {
                position <= 0 -> 0
                position > productResult.pages.size - 1 -> productResult.pages.size - 1
                else -> position
            }
        }
    }

    fun loadProduct() {
        markIssueRead()

        // notifyPageRead uses setValue, which LiveData allows only on the main thread, so this
        // callback must arrive there.
        getReaderSession().productRepository.getProduct({
            this.productResult = it
            setHasArticles(it.hasArticles)
            readerState.postValue(UiState.Loaded(it))
            // Keeps the page chosen before an orientation reload instead of returning to the
            // target page.
            if (selectedPageNumber == -1) {
                setCurrentPage(getReaderSession().readerSettings.targetPageNumber)
            }
            notifyPageRead(selectedPageNumber)
            if (hasArticles) {
                // notifyPageRead above ran before articles were loaded; fetchArticles repeats the
                // selection once they arrive.
                fetchArticles()
            }
        }, {
            readerState.postValue(UiState.Failed(it))
        })
    }

    fun fetchArticles() {
        // Loading is set synchronously with setValue, before the request starts.
        articlesState.value = ArticlesState.Loading

        getReaderSession().productRepository.getAllArticles({
            this.articles = it
            articlesState.postValue(ArticlesState.ArticlesLoaded(it))
            if (hasArticles) {
                selectArticleForPage(selectedPageNumber)
                updateVisiblePageCount(selectedPageNumber)
            }
        }, {
            // A failure publishes an empty list rather than an error, so observers leave Loading
            // either way.
            articlesState.postValue(ArticlesState.ArticlesLoaded(emptyList()))
        })
    }

    fun notifyPageRead(pageNumber: Int, isCalledFromArticles: Boolean = false) {
        // The first report passes because lastRequestedPage starts at -1.
        if (pageNumber != lastRequestedPage) {
            if (hasArticles) {
                selectArticleForPage(selectedPageNumber)
                updateVisiblePageCount(selectedPageNumber)
            }

            // Selection and LiveData use selectedPageNumber while the listener gets pageNumber;
            // both shown callers pass selectedPageNumber, so the two agree.
            this.pageNumber.value = selectedPageNumber
            getReaderSession().readerListener?.onIssuePageRead(pageNumber, isCalledFromArticles)
            lastRequestedPage = pageNumber
        }
    }

    fun getArticlesOnPage(pageNumber: Int): List<IArticle> {
        // A missing bound counts as 0, so an article with no lastPage never matches a page above
        // 0.
        return articles.filter { it.firstPage ?: 0 <= pageNumber && it.lastPage ?: 0 >= pageNumber }
    }
}
