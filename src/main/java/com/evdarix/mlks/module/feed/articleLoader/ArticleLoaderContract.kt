package com.evdarix.mlks.module.feed.articleLoader

import androidx.annotation.StringRes
import com.evdarix.mlks.module.abstracts.BaseContract

/**
 * The article loader triad: a spinner while an article is fetched by its mid, an error with or
 * without retry, then the article itself.
 */
interface ArticleLoaderContract {

    interface View : BaseContract.View {
        fun showLoading()
        fun hideLoading()
        fun showErrorMessage(@StringRes messageResId: Int, withRetryButton: Boolean = true)
        fun hideError()
    }

    interface Navigation {
        fun goToArticle(articleId: String)
    }

    interface Presenter : BaseContract.Presenter {
        fun onRetryClicked()
    }
}
