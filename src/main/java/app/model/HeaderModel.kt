package app.model

import androidx.annotation.DrawableRes

/**
 * What a toolbar shows: a title and subtitle, and a logo from a URL or a drawable.
 */
data class HeaderModel(
    val title: String? = null,
    val subtitle: String? = null,
    val logoUrl: String? = null,
    @DrawableRes val logo: Int? = null,
)
