/*
 * Holds one home menu entry: its menu type, its title and icon resource ids, an optional extra
 * string, and whether the entry can be selected.
 */
package com.evdarix.mlks.module.home.models

import com.evdarix.mlks.config.menu.KSMenuTypeItem

data class HomeMenuItemModel(
    val type: KSMenuTypeItem,
    var titleResId: Int,
    var iconResId: Int,
    val extra: String? = null, // extra data is optional
    val isSelectable: Boolean = true,
) {
    override fun toString(): String {
        return "HomeMenuItemModel(type=$type, titleResId=$titleResId, iconResId=$iconResId, extra=$extra, isSelectable=$isSelectable)"
    }
}
