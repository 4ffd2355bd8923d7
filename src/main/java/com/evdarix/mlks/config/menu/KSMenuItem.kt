package com.evdarix.mlks.config.menu

/**
 * One entry of a home menu. Items are shown by ascending index; a null title or icon falls back to
 * the menu configuration's default for the type. extra carries the URL, package name or shared text
 * of the types that need one.
 */
data class KSMenuItem(
    val type: KSMenuTypeItem,
    val index: Int,
    val iconResId: Int? = null,
    val extra: String? = null,
    val titleResId: Int? = null,
    val isSelectable: Boolean = true
)
