package com.evdarix.mlks.module.offers

/**
 * The offers screen, told when the presenter's offers are ready to show.
 */
interface KsOffersViewListener {
    fun fillViews()
}
