/*
 * Loads one article on the io scheduler and reports back on the main thread, with at most one load
 * running in the subscription field. A found article leads to navigation, an error shows a generic
 * message, and an empty result shows a not-found message without a retry button. Creating and
 * starting the view both request a load, retry requests another, and stopping cancels.
 */
package com.evdarix.mlks.module.feed.articleLoader

import com.evdarix.lib.mlkc.utilities.logger.Log
import com.evdarix.mlks.R
import com.evdarix.mlks.module.abstracts.BasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ArticleLoaderPresenter(
        view: ArticleLoaderContract.View,
        val navigation: ArticleLoaderContract.Navigation,
        val articleInteractor: ArticleInteractor,
        val articleId: String
): BasePresenter<ArticleLoaderContract.View>(view), ArticleLoaderContract.Presenter {
    // FIELDS
    private var subscription: Disposable? = null

    // PRIVATE
    private fun loadArticle(articleId: String) {
        // A null or finished subscription falls through, since a Maybe observer reports disposed
        // once it terminates. Only a load still in flight blocks this one, as when onViewStarted
        // follows onViewCreated.
        if (subscription?.isDisposed == false) {
            // A subscribe is already going, bypassing.
            return
        }

        subscription = articleInteractor.loadArticle(articleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    mView.hideError()
                    mView.showLoading()
                }
                .doOnTerminate { mView.hideLoading() }
                .subscribe(
                        { article -> navigation.goToArticle(article.mid) },
                        { e ->
                            Log.e(TAG, "loadArticle: onError: " + e.message)
                            mView.showErrorMessage(R.string.article_loading_error_unknown_message)
                        },
                        {
                            Log.e(TAG, "loadArticle: article not found")
                            mView.showErrorMessage(R.string.article_loading_error_not_found_message, false)
                        }
                )
    }

    private fun cancelLoading() {
        subscription?.dispose()
        subscription = null
    }

    ///////////////
    // CALLBACKS //
    ///////////////
    override fun onViewCreated() {
        super.onViewCreated()

        mView.hideError()
        mView.hideLoading()
        loadArticle(articleId)
    }

    override fun onViewStarted() {
        super.onViewStarted()

        loadArticle(articleId)
    }

    override fun onViewStopped() {
        super.onViewStopped()

        // Stopping drops the pending load, so the next onViewStarted starts a fresh one.
        cancelLoading()
    }

    override fun onRetryClicked() {
        loadArticle(articleId)
    }
}
