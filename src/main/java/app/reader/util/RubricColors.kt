/*
 * Maps each DisplayMode to colour lists for rubric backgrounds and loading indicators, resolving
 * them through ContextCompat with the given Context.
 */
package app.reader.util

import android.content.Context
import android.content.res.ColorStateList
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import co.belrovel.onereader.R
import co.belrovel.onereader.data.DisplayMode

fun DisplayMode.getRubricBackground(context: Context): ColorStateList {
    val rubricBackground = when (this) {
        DisplayMode.AUTO -> R.color.or_rubric_background
        DisplayMode.LIGHT -> R.color.or_rubric_background_light
        DisplayMode.DARK -> R.color.or_rubric_background_dark
    }.let {
        // The !! makes the return type non-nullable, so a null lookup result would throw here.
        ContextCompat.getColorStateList(context, it)!!
    }
    return rubricBackground
}

fun DisplayMode.getLoadingColorList(context: Context): ColorStateList =
    when (this) {
        DisplayMode.AUTO -> R.color.or_loading_color
        DisplayMode.LIGHT -> R.color.or_loading_color_light
        DisplayMode.DARK -> R.color.or_loading_color_dark
    }.let {
        // Wraps one resolved colour, so every state shares it.
        ColorStateList.valueOf(ContextCompat.getColor(context, it))
    }
