/*
 * Lists the Realm model classes, in a fixed order, for the debug database viewer package.
 */
package com.evdarix.domain.debug.dbviewer

import com.evdarix.lib.mlkc.model.KCCategory
import com.evdarix.lib.mlkc.model.KCIssue
import com.evdarix.lib.mlkc.model.KCIssueArticle
import com.evdarix.lib.mlkc.model.KCIssueRelease
import com.evdarix.lib.mlkc.model.KCMember
import com.evdarix.lib.mlkc.model.KCProduct
import com.evdarix.lib.mlkc.model.KCRight
import com.evdarix.lib.mlkc.model.KCTerm
import com.evdarix.lib.mlkc.model.KCTicket
import com.evdarix.lib.mlkc.model.KCTitle
import com.evdarix.lib.mlkc.model.KCVersion
import com.evdarix.lib.mlkc.model.Tag
import com.evdarix.lib.mlkc.model.carousel.KCCarousel
import com.evdarix.lib.mlkc.model.carousel.KCCarouselSlide
import io.realm.RealmObject

internal class GetAllDBClassesUseCase {
    /**
     * A new list is built on each call, so no state is shared between calls.
     */
    operator fun invoke(): List<Class<out RealmObject>> {
        val result: MutableList<Class<out RealmObject>> = ArrayList()

        // Callers receive the classes in the order of these adds, and a model class left out here
        // does not appear in the list.
        result.add(KCCategory::class.java)
        result.add(KCTitle::class.java)
        result.add(KCVersion::class.java)
        result.add(KCIssue::class.java)
        result.add(KCIssueRelease::class.java)
        result.add(KCIssueArticle::class.java)
        result.add(KCMember::class.java)
        result.add(KCProduct::class.java)
        result.add(KCTerm::class.java)
        result.add(KCTicket::class.java)
        result.add(KCRight::class.java)
        // These two are the classes GetCarouselUseCase writes when it stores carousels.
        result.add(KCCarousel::class.java)
        result.add(KCCarouselSlide::class.java)
        result.add(Tag::class.java)

        return result
    }
}
