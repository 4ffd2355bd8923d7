package co.belrovel.onereader.data.session

import co.belrovel.onereader.data.article.IArticle
import co.belrovel.onereader.data.article.TextToPlayState
import co.belrovel.onereader.data.product.Box
import co.belrovel.onereader.feature.OneReaderActivity
import co.belrovel.onereader.repository.BaseListener

/**
 * Every member has a default, so implementers override only the callbacks they need.
 * shouldOpenArticle and canOpenTutorials default to true, so articles open and tutorials are
 * allowed unless overridden; the other callbacks do nothing by default. In
 * onArticleBookMarkClicked the defaulted isFromArticleView comes before bookmarkListener, so a
 * caller that leaves out the flag must pass bookmarkListener by name.
 */
interface ReaderListener {
    /**
     * Returns text to play when article is opened
     */
    fun getTextToPlay(article: IArticle): String = ""

    /**
     * Callback triggered when an article is opened
     */
    fun onArticleChange(article: IArticle) {}

    /**
     * Using this callback can block default behavior by returning false
     */
    fun shouldOpenArticle(oneReaderActivity: OneReaderActivity, article: IArticle): Boolean = true

    /**
     * Callback triggered when an article bookmark is clicked
     */
    fun onArticleBookMarkClicked(article: IArticle, isFromArticleView: Boolean = true, bookmarkListener: BaseListener<Boolean>) {}

    /**
     * Callback triggered when an article share button is clicked
     */
    fun onShareClicked(article: IArticle) {}

    /**
     * Callback triggered when article is played by text-to-speech
     */
    fun onTextToPlayStateChanged(article: IArticle, state: TextToPlayState) {}

    /**
     * Callback triggered when issue is read by the user
     */
    fun onIssueRead() {}

    /**
     * Callback triggered when issue page is read by the user
     */
    fun onIssuePageRead(pageNumber: Int, isCalledFromArticles: Boolean = false) {}

    /**
     * Callback triggered when navigation panel opens with summary selected
     */
    fun onSummaryOpened(isOpenedFromArticles: Boolean) {}

    /**
     * Callback triggered when navigation panel opens with articles selected
     */
    fun onArticlesOpened(article: IArticle) {}

    /**
     * Callback triggered when navigation panel opens with tutorials selected
     */
    fun onTutorialOpened() {}

    /**
     * Callback triggered when mini summary (ie, "sommaire des contenus premium") is opened
     */
    fun onMiniSummaryOpened() {}

    /**
     * Return if tutorial can be opened (by default it returns true)
     */
    fun canOpenTutorials(): Boolean = true

    /**
     * Callback triggered when close button is clicked
     */
    fun onCloseButtonClickListener() {}

    /**
     * Callback triggered when enrichment is clicked
     */
    fun onEnrichmentClicked(box: Box) {}
}
