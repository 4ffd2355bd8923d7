/*
 * Binds Realm feed articles into a RecyclerView as one-column or two-column rows, and opens an
 * article when its row is tapped. The span size from spanSizeLookup sets the view type, which
 * picks the layout in onCreateViewHolder and the branch in onBindViewHolder, so both agree for a
 * given position. Each article is copied out of Realm with the adapter's own Realm instance, which
 * is closed on detach and reopened on attach.
 */
package com.evdarix.mlks.module.feed

import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.evdarix.lib.mlkc.model.feed.KCFeed
import com.evdarix.lib.mlkc.model.feed.KCFeedArticle
import com.evdarix.lib.mlkc.utilities.Utils
import com.evdarix.mlks.R
import com.evdarix.mlks.config.KSConfiguration
import com.evdarix.mlks.core.KSRootActivity
import com.evdarix.mlks.module.base.KSWebViewDialogFragment
import com.evdarix.mlks.module.feed.article.KSArticlePagerFragment
import androidx.recyclerview.widget.RecyclerView
import io.realm.Realm
import io.realm.RealmRecyclerViewAdapter
import io.realm.RealmResults

class FeedArticleAdapter(
    private val host: Fragment,
    val feed: KCFeed,
    val rootActivity: KSRootActivity,
    data: RealmResults<KCFeedArticle>?
) : RealmRecyclerViewAdapter<KCFeedArticle, FeedArticleViewHolder>(data, true) {

    companion object {
        /**
         * When the configuration does not ask for a web view and the article's feed has a mid, the
         * article pager is pushed and nothing else runs. When it asks for a web view and a raw
         * content URL exists, that URL is shown with the article title, or with the default news
         * title if there is none. In any other case, such as no web view wanted and no feed mid, a
         * tap does nothing.
         */
        private fun onArticleClick(adapter: FeedArticleAdapter, article: KCFeedArticle, v: View) {
            if (adapter.rootActivity.appConfiguration.rssOpenWebView().not()) {
                if (article.feed?.mid != null) {
                    adapter.rootActivity.pushFragmentToBackStack(
                        KSArticlePagerFragment.newInstance(article.feed!!.mid, article.mid)
                    )
                    return
                }
            }
            if (adapter.rootActivity.appConfiguration.rssOpenWebView() && article.rawContentUrl != null) {
                adapter.rootActivity.pushFragmentToBackStack(
                    KSWebViewDialogFragment.newInstance(article.rawContentUrl, article.title ?: adapter.rootActivity.getString(R.string.ks_news_title))
                )
            }
        }

    }

    // uniquement pour regrouper les articles en 2 colonnes lors de l'affichage ou 1.
    val spanSizeLookup = FeedArticleSpanSizeLookup(rootActivity)

    /**
     * Ordinals are the view type integers: getItemViewType returns them and onCreateViewHolder
     * maps them back with values(), so both rely on the same order.
     */
    enum class VIEW_TYPE {
        SIMPLE, DOUBLE
    }

    override fun getItemViewType(position: Int): Int {
        return if (isDoubleSpan(position)) VIEW_TYPE.DOUBLE.ordinal else VIEW_TYPE.SIMPLE.ordinal
    }

    /**
     * Obtained at construction and again on attach if closed. It is used only to copy items out of Realm when binding.
     */
    var realm: Realm = Utils.getRealmInstance()
        private set

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        if (realm.isClosed) {
            realm = Utils.getRealmInstance()
        }
    }

    /**
     * Closing here pairs with the reopen in onAttachedToRecyclerView, so binding needs the adapter
     * to be attached for realm to be open.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        if (!realm.isClosed) {
            realm.close()
        }
    }

    fun setTextOrHide(text: Spanned?, view: TextView) {
        if (text == null) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            view.text = text
        }
    }

    fun toSpanned(html: String?): Spanned? {
        if (html == null) {
            return null
        }
        // The framework call with a mode flag exists from API 24; older versions go through
        // HtmlCompat with the same legacy mode.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            HtmlCompat.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        }
    }

    fun toPlainText(html: String?): String {
        if (html == null) {
            return ""
        }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString()
        } else {
            @Suppress("DEPRECATION")
            HtmlCompat.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString()
        }
    }

    override fun onBindViewHolder(holder: FeedArticleViewHolder, position: Int) {
        val articleOrNull = getItem(position)
        // The click listener and the text below use this detached copy rather than the live Realm
        // object.
        val article = realm.copyFromRealm(articleOrNull) ?: return

        val appTextRaw: String = rootActivity.appConfiguration.rssItemDateText(rootActivity, article)
        holder.textApp.text = appTextRaw

        val titleTextSurtitreRaw =
            rootActivity.appConfiguration.rssExtractArticleSurtitre(article).trim()
                .replace("\n", "")
        // A non-empty overline is wrapped in orange font markup with a trailing period. For
        // example, overline "Sport" and title "Big\nmatch" become "<font ...>Sport.
        // </font>Bigmatch", because newlines are dropped rather than turned into spaces.
        val titleTextSurtitre = if (titleTextSurtitreRaw.isNotEmpty()) {
            "<font color=\"#ed8f17\">${titleTextSurtitreRaw}. </font>"
        } else {
            titleTextSurtitreRaw
        }
        val titleTextRaw = "$titleTextSurtitre${article.title?.replace("\n", "") ?: ""}".trim()
        // titleTextRaw is never null, so toSpanned never returns null here and the title view
        // stays visible even when its text is empty.
        setTextOrHide(toSpanned(titleTextRaw), holder.textTitle)
        // INVISIBLE rather than GONE keeps the banner's space in the layout for free articles.
        holder.banner.visibility = if (article.isFree) View.INVISIBLE else View.VISIBLE
        holder.itemView.setOnClickListener { v ->
            onArticleClick(this, article, v)
        }
        // Double rows show the picture when there is an image URL, and both descriptions.
        // description1 is hidden when the abstract is empty after removing newlines, and
        // description2 gets an empty string when content is null.
        if (isDoubleSpan(position)) {
            if (holder.textDescription1 != null) {
                holder.textDescription1?.visibility = View.VISIBLE
            }
            if (holder.textDescription2 != null) {
                holder.textDescription2?.visibility = View.VISIBLE
            }
            holder.picture.visibility = View.VISIBLE
            if (article.rawImageUrl != null) {
                holder.picture.visibility = View.VISIBLE
                Glide.with(host).asBitmap().load(article.rawImageUrl)
                    .into(holder.picture)
            } else {
                holder.picture.visibility = View.GONE
            }
            if ((article.abs?.replace("\n", "") ?: "").isEmpty()) {
                holder.textDescription1?.visibility = View.GONE
            } else {
                holder.textDescription1?.visibility = View.VISIBLE
                holder.textDescription1?.text = toPlainText(article.abs)
            }
            holder.textDescription2?.text = toPlainText(article.content?.replace("\n", ""))
        } else {
            // Single rows show either the picture or the text. With an image URL both descriptions
            // are hidden; without one, the picture is hidden and the descriptions are filled the
            // same way as in double rows.
            if (article.rawImageUrl != null) {
                if (holder.textDescription1 != null) {
                    holder.textDescription1?.visibility = View.GONE
                }
                if (holder.textDescription2 != null) {
                    holder.textDescription2?.visibility = View.GONE
                }
                holder.picture.visibility = View.VISIBLE
                Glide.with(host).asBitmap().load(article.rawImageUrl)
                    .into(holder.picture)
            } else {
                if (holder.textDescription1 != null) {
                    holder.textDescription1?.visibility = View.VISIBLE
                }
                if (holder.textDescription2 != null) {
                    holder.textDescription2?.visibility = View.VISIBLE
                }
                holder.picture.visibility = View.GONE
                if ((article.abs?.replace("\n", "") ?: "").isEmpty()) {
                    holder.textDescription1?.visibility = View.GONE
                } else {
                    holder.textDescription1?.visibility = View.VISIBLE
                    holder.textDescription1?.text = toPlainText(article.abs)
                }
                holder.textDescription2?.text = toPlainText(article.content?.replace("\n", ""))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedArticleViewHolder {
        val appConfiguration: KSConfiguration = rootActivity.appConfiguration
        val inflater = LayoutInflater.from(parent.context)
        // values()[viewType] throws for a viewType outside the VIEW_TYPE ordinals; getItemViewType
        // only returns 0 or 1.
        val view = when(VIEW_TYPE.values()[viewType]) {
            VIEW_TYPE.DOUBLE -> inflater.inflate(R.layout.feed_item_article_double, parent, false)
            VIEW_TYPE.SIMPLE -> inflater.inflate(R.layout.feed_item_article_simple, parent, false)
        }
        return FeedArticleViewHolder(appConfiguration, view)
    }

    fun isDoubleSpan(position: Int): Boolean {
        // A span size of 2 marks a double row; any other value, including 1, is treated as single.
        return spanSizeLookup.getSpanSize(position) == 2
    }

}
