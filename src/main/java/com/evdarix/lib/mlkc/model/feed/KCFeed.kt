/*
 * Realm-persisted feed holding its ordered article list, with flags for availability and paid
 * access.
 */
package com.evdarix.lib.mlkc.model.feed

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required
import java.util.UUID

@Suppress("PropertyName")
open class KCFeed : RealmObject() {
    var articles: RealmList<KCFeedArticle>? = null
    var disabled: Boolean = false
    var isFree: Boolean = true

    @PrimaryKey
    @Required
    var mid: String = ""
    var position: Int = 0
    var rawContentUrl: String? = null
    var rawUserInfo: String? = null
    var title: String? = null

    /**
     * Gives every newly constructed instance a random UUID as its primary key, so callers need not
     * assign one before inserting.
     */
    init {
        mid = UUID.randomUUID().toString()
    }
}
