/*
 * Acts as the passive view for a presenter that fetches one article by id and, once it is found,
 * navigates to it. onViewCreated reads the id from the arguments, builds the presenter with an
 * ArticleInteractor over the app's articlesManager, binds the progress bar, error text and retry
 * button, then starts the presenter. Later lifecycle callbacks and retry clicks are forwarded to
 * the presenter, which in turn drives the show and hide methods here.
 */
package com.evdarix.mlks.module.feed.articleLoader

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.evdarix.mlks.R
import com.evdarix.mlks.core.KSApplication
import com.evdarix.mlks.module.base.KSFragment

class ArticleLoaderFragment : KSFragment(), ArticleLoaderContract.View, ArticleLoaderContract.Navigation {
    private lateinit var mProgressBar: ProgressBar
    private lateinit var mErrorMessage: TextView
    private lateinit var mErrorButton: Button

    // PRESENTER
    lateinit var mPresenter: ArticleLoaderContract.Presenter

    companion object {
        private const val ARTICLE_MID = "ARTICLE_MID"
        fun newInstance(articleId: String): ArticleLoaderFragment {
            val fragment = ArticleLoaderFragment()
            val arguments = Bundle()
            arguments.putString(ARTICLE_MID, articleId)
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val dependencies = (rootActivity.application as KSApplication).dependencies

        // Both !! throw if the argument or the articlesManager dependency is missing; newInstance
        // always sets the argument.
        val articleId = requireArguments().getString(ARTICLE_MID)!!
        mPresenter = ArticleLoaderPresenter(this, this, dependencies.articlesManager!!
                .let(::ArticleInteractor),
                articleId
        )

        mProgressBar = view.findViewById(R.id.article_loading_progress_bar)
        mErrorMessage = view.findViewById(R.id.article_loading_error_message_text_view)
        mErrorButton = view.findViewById(R.id.article_loading_error_message_button)
        mErrorButton.setOnClickListener { mPresenter.onRetryClicked() }
        // This runs last because the presenter immediately calls hideError and hideLoading, which
        // need the views bound above.
        mPresenter.onViewCreated()
    }

    /**
     * Lifecycle callbacks are forwarded one to one; onStart comes after onViewCreated, so the
     * presenter is already set here.
     */
    override fun onResume() {
        super.onResume()
        mPresenter.onViewResumed()
    }

    override fun onPause() {
        super.onPause()
        mPresenter.onViewPaused()
    }

    override fun onStart() {
        super.onStart()
        mPresenter.onViewStarted()
    }

    override fun onStop() {
        super.onStop()
        mPresenter.onViewStopped()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mPresenter.onViewDestroyed()
    }

    override fun getTitle(ctx: Context): String? = ctx.getString(R.string.article_loading_title)

    override fun showLoading() {
        mProgressBar.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        mProgressBar.visibility = View.GONE
    }

    override fun showErrorMessage(messageResId: Int, withRetryButton: Boolean) {
        mErrorMessage.setText(messageResId)
        mErrorMessage.visibility = View.VISIBLE

        // The retry button shows only when asked for; the not-found case passes false.
        if (withRetryButton) {
            mErrorButton.visibility = View.VISIBLE
        } else {
            mErrorButton.visibility = View.GONE
        }
    }

    override fun hideError() {
        mErrorMessage.visibility = View.GONE
        mErrorButton.visibility = View.GONE
    }

    /**
     * Called by the presenter once the article has loaded; it hands the id to the root activity
     * with false as the first argument.
     */
    override fun goToArticle(articleId: String) = rootActivity.goToArticle(false, articleId)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.article_loader_fragment, container, false)
}
