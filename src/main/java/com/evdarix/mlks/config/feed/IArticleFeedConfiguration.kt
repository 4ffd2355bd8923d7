/*
 * Declares how a feed article page is produced, as separate CSS, head, body, footer and full-HTML
 * pieces, each built from the root activity and the article.
 */
package com.evdarix.mlks.config.feed

import com.evdarix.lib.mlkc.model.feed.KCFeedArticle
import com.evdarix.mlks.core.KSRootActivity

interface IArticleFeedConfiguration {

    fun getArticleCss(rootActivity: KSRootActivity, article: KCFeedArticle) : String

    fun getArticleHtml(rootActivity: KSRootActivity, article: KCFeedArticle) : String

    fun getArticleHeaderHtml(rootActivity: KSRootActivity, article: KCFeedArticle) : String

    fun getArticleFooterHtml(rootActivity: KSRootActivity, article: KCFeedArticle) : String

    fun getArticleBodyHtml(rootActivity: KSRootActivity, article: KCFeedArticle) : String

    fun getAdditionalCSSFiles(rootActivity: KSRootActivity, article: KCFeedArticle) : String

    /**
     * The default null means no sign-in action; implementers may return a callback instead, and
     * the same holds for sign-up below.
     */
    fun onSignInClickListener(rootActivity: KSRootActivity) : (() -> Unit)? {
        return null
    }

    fun onSignUpClickListener(rootActivity: KSRootActivity) : (() -> Unit)? {
        return null
    }
}
