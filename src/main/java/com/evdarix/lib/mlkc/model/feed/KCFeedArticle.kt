/*
 * Realm-persisted article of a feed, carrying its text, metadata, image references and a link back
 * to its parent feed.
 */
package com.evdarix.lib.mlkc.model.feed

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required
import java.util.Date
import java.util.UUID

@Suppress("PropertyName")
open class KCFeedArticle : RealmObject() {
    var abs: String? = null
    var author: String? = null
    var content: String? = null
    var contentType: String? = null
    var disabled: Boolean = false
    var isFree: Boolean = true

    @PrimaryKey
    @Required
    var mid: String = ""
    var page: Int = 0
    var position: Int = 0
    var publicationDate: Date? = null
    var rawContentUrl: String? = null
    var rawImageLegend: String? = null
    var rawImageUrl: String? = null
    var rawUserInfo: String? = null
    var title: String? = null

    /**
     * Back-reference to the owning KCFeed; nothing here keeps it in step with that feed's articles
     * list.
     */
    var feed: KCFeed? = null

    /**
     * Random UUID per instance, so each new article starts with its own primary key value.
     */
    init {
        mid = UUID.randomUUID().toString()
    }
}
