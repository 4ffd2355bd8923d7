/*
 * Holds the fixed set of tutorial pages, each pairing string resources for its title, description
 * and one optional heading with a drawable image.
 */
package co.belrovel.onereader.data.tutorial

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import co.belrovel.onereader.R

/**
 * Every constant sets exactly one of surTitle or subTitle and leaves the other null, so display
 * code must check both for null; the six entries' ordinal order is their declaration order.
 */
enum class Tutorials(
    @StringRes val title: Int,
    @StringRes val description: Int,
    @StringRes val surTitle: Int?,
    @StringRes val subTitle: Int?,
    @DrawableRes val image: Int,
) {
    WELCOME(R.string.or_tutorial_welcome_title, R.string.or_tutorial_welcome_description, R.string.or_tutorial_welcome_sur_title, null, R.drawable.or_tutorial_welcome),
    NAVIGATE(R.string.or_tutorial_navigate_title, R.string.or_tutorial_navigate_description, null, R.string.or_tutorial_navigate_sub_title, R.drawable.or_tutorial_navigate),
    ARTICLES(R.string.or_tutorial_article_title, R.string.or_tutorial_article_description, R.string.or_tutorial_article_sur_title, null, R.drawable.or_tutorial_articles),
    SUMMARY(R.string.or_tutorial_summary_title, R.string.or_tutorial_summary_description, R.string.or_tutorial_summary_sur_title, null, R.drawable.or_tutorial_summary),
    LISTEN(R.string.or_tutorial_listen_title, R.string.or_tutorial_listen_description, R.string.or_tutorial_listen_sur_title, null, R.drawable.or_tutorial_listen),
    SHARE(R.string.or_tutorial_share_title, R.string.or_tutorial_share_description, null, R.string.or_tutorial_share_sub_title, R.drawable.or_tutorial_share)
}
