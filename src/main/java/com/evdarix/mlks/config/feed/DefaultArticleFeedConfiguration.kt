/*
 * Builds the HTML page that displays a feed article. getArticleHtml wraps a head (inline CSS from
 * getArticleCss, extra CSS files, header markup) and a body made of getArticleBodyHtml followed by
 * the footer. Much of the content comes from the activity's appConfiguration templates, so this
 * class mainly fixes the order and the default styling. The body part also closes the "responsive"
 * div that getArticleHtml opens, so overrides of either method must keep that pairing. Paid
 * articles get a subscription banner whose buttons call a JavaScript object named app.
 */
package com.evdarix.mlks.config.feed

import android.text.TextUtils

import androidx.preference.PreferenceManager

import com.evdarix.lib.mlkc.model.feed.KCFeedArticle
import com.evdarix.mlks.core.KSRootActivity

/**
 * Open so apps can override single pieces, such as the empty additional CSS and footer, while
 * keeping the page layout.
 */
open class DefaultArticleFeedConfiguration : IArticleFeedConfiguration {

    open override fun getArticleCss(rootActivity: KSRootActivity, article: KCFeedArticle) : String {

        // Manage images
        var css = ".mlcontent , .mlcontent,  img, div { width: 100% !important; height: auto !important; }"

        css += """   @font-face {
            font-family: 'RssItalicFont';
            src: url('fonts/rss_italic.ttf');
        }"""

        css += """   @font-face {
            font-family: 'RssRegularFont';
            src: url('fonts/rss_regular.ttf');
        }
"""

        css += """   @font-face {
            font-family: 'RssSourceFont';
            src: url('fonts/rss_source.ttf');
        }
"""

        css += """   @font-face {
            font-family: 'RssBoldFont';
            src: url('fonts/rss_bold.ttf');
        }
"""

        css += """   @font-face {
            font-family: 'RssTitleFont';
            src: url('fonts/rss_title.ttf');
        }
"""

       css += """   @font-face {
            font-family: 'RssLightFont';
            src: url('fonts/rss_light.ttf');
        }
"""

       // The app's custom style sits after the font faces and before the trailing rules, so those
       // trailing rules win over it when selectors tie in specificity.
       css += rootActivity.appConfiguration.rssCustomStyleTemplate()

       // Images get a 20px top margin here, but the article image in getArticleBodyHtml sets
       // margin-top:14px inline, which takes precedence over this stylesheet.
       css += ".mlcontent, img { margin-top:20px; }"

       css += ".mlcontent, li { margin-top:14px; line-height:150%; }"

       css += ".mlcontent, p { line-height:130%; }"


        return css
    }

    /**
     * Concatenates the page in a fixed order; the header markup from getArticleHeaderHtml lands
     * inside head, after the styles.
     */
    override fun getArticleHtml(rootActivity: KSRootActivity, article: KCFeedArticle) : String {

        var html = ""
        html += "<html>"

        html += "<head>"
        // Declares UTF-8 so that accented text from the templates and the article renders
        // correctly.
        html += "<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />"

        // Add css
        html += "<style>"
        html += getArticleCss(rootActivity, article)
        html += "</style>"

        // Add additional css files
        html += getAdditionalCSSFiles(rootActivity, article)

        // Add article header
        html += getArticleHeaderHtml(rootActivity, article)

        // Add ending tag
        html += "</head>"


        // Add body
        html += "<body link=\"#000000\" style=\"margin-left:10px;margin-right:10px\">"

        // Begin of content
        html += "<div class=\"responsive\">"

        // Add article
        html += getArticleBodyHtml(rootActivity, article)


        // Add article footer html
        html += getArticleFooterHtml(rootActivity, article)

        // Close body
        html += "</body>"


        // Close html
        html += "</html>"

        // The responsive div opened above gets no closing tag here; getArticleBodyHtml closes it,
        // so the footer ends up outside that wrapper.
        return html
    }


    /**
     * Empty by default; whatever is returned is inserted into head right after the inline style.
     */
    override fun getAdditionalCSSFiles(rootActivity: KSRootActivity, article: KCFeedArticle) : String {
        return ""
    }

    /**
     * Empty by default; the result goes after the body markup, just before the closing body tag.
     */
    override fun getArticleFooterHtml(rootActivity: KSRootActivity, article: KCFeedArticle) : String {
        return ""
    }

    override fun getArticleHeaderHtml(rootActivity: KSRootActivity, article: KCFeedArticle) : String {
        // The header is delegated entirely to the app configuration's rssLigatusHead.
        return rootActivity.appConfiguration.rssLigatusHead(rootActivity, article)
    }

    override fun getArticleBodyHtml(rootActivity: KSRootActivity, article: KCFeedArticle) : String {

        var html = ""

        // App-supplied header markup comes first, before the image and content, and is inserted
        // without escaping.
        html += rootActivity.appConfiguration.rssHtmlHeader(rootActivity, article)

        // Manage images
        if (article.rawImageUrl != null) {

            // Override image margin
            html += "<img style=\"margin:0px;margin-top:14px\"" + "src=\"" + TextUtils.htmlEncode("${article.rawImageUrl}") + "\" onerror=\"this.style.display='none'\">"

            // Manage legend
            if (article.rawImageLegend != null) {
                // Image URL and legend are HTML-escaped; without an image URL the legend is
                // dropped even when present, and onerror hides an image that fails to load.
                html += "<div class=\"legende\" style=\" font-size: 70%;  \">" + TextUtils.htmlEncode(article.rawImageLegend ?: "") + "</div>"
            }
        }

        // Beginning of rss content
        html += "<div class=\"mlcontent\" style=\" font-family:'RssLightFont'; \">"

        // Add subtitle
        html += "<div style=\" font-size: 110%; font-family:'RssTitleFont'; \">"
        // The abstract is escaped, and a null abstract yields an empty paragraph; the content
        // below, by contrast, is inserted as raw HTML.
        html += "<p>" + TextUtils.htmlEncode(article.abs ?: "") + "</p>"
        html += "</div>"

        // Content
        html += (article.content ?: "")

        html += "</div>"

        // Add article author
        html += "<div class=\"figcaption\" style=\"display: flex; justify-content: flex-end; font-family:'RssLightFont'\"><h3 style=\"font-size: 1rem\">" + TextUtils.htmlEncode("${article.author}") + "</h3></div>"

        // Load shared preferences
        val prefs = PreferenceManager.getDefaultSharedPreferences(rootActivity.applicationContext)
        // Login state comes from the RSS_IS_LOGGED key of the default shared preferences, false
        // when absent.
        val connected = prefs.getBoolean("RSS_IS_LOGGED", false)

        // Manage subscription
        if (!article.isFree) {

            // Manage subscription
            if(!connected || !connected && rootActivity.appConfiguration.rssIsUserSubscribed()) {

                // The banner appears only for non-free articles while that flag is false; free
                // articles and logged-in readers never see it.
                html += "<div style=\"padding: 10px ; padding-top: 20px; padding-bottom: 20px ; margin-left:10px ; margin-right:10px ; margin: auto ; max-width:500px ; margin-top:20px ; margin-bottom:20px ;height:auto ; background:#ffeb00\">"

                html += "<div style=\"font-family:'RssBoldFont'; \"><font font-family:'RssBoldFont'; color=\"#000000\" size=\"4\">ARTICLE RÉSERVÉ AUX ABONNÉS</font></div><div style=\" margin-bottom: 5px ; font-family:'RssRegularFont';\"><font color=\"#000000\">Pour lire la totalité de cet article, abonnez-vous à La Gazette Exemple.</font></div>"

                // Add buttons
                html += "<div onclick=\"app.clickSubscribe()\"  style=\" font-family:'RssBoldFont'; font-size: 90%; display: inline-block ; padding: 8px ; padding-top: 12px ; margin-right: 10px ; margin-top:10px;background:#000000\">"
                html += "<font color=\"#FFFFFF\">ABONNEZ-VOUS</font>"
                html += "</div>"

                // Both buttons call methods on a JavaScript object named app, so they act only if
                // the page host exposes that object.
                html += "<div onclick=\"app.clickConnection()\"  style=\" font-family:'RssRegularFont'; font-size: 90%; display: inline-block ; padding: 8px ; padding-top: 12px ;margin-top:10px; background:#000000\">"
                html += "<font  color=\"#FFFFFF\">CONNECTEZ-VOUS</font>"
                html += "</div>"

                html += "</div>"
            }
        }

        // Raw user info
        html += rootActivity.appConfiguration.rssRawUserInfoTemplate(article.rawUserInfo)

        // Add spacer at the end
        html += "<div style=\"height:30px ;\"></div>"

        // Add ligatus
        html += "<div id=\"ligatus\" style=\"all: inherit;\">"
        // Ligatus body markup from the app configuration goes into its own div, which inherits all
        // styles from its parent.
        html += rootActivity.appConfiguration.rssLigatusBody(rootActivity, article)
        html += "</div>"

        // End of html
        html += "</div>"

        // The closing div just above ends the responsive wrapper opened in getArticleHtml, so this
        // body returns one more closing tag than it opens.
        return html
    }
}
