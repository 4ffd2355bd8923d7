/*
 * Maps each DisplayMode to the matching color resource for reader summary and loading UI elements,
 * picking the AUTO, LIGHT or DARK variant with an exhaustive when and resolving it against a
 * Context. Some functions return a ColorStateList, others a packed @ColorInt; the functions share
 * no state and can be called in any order.
 */
package app.reader.util

import android.content.Context
import android.content.res.ColorStateList
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import co.belrovel.onereader.R
import co.belrovel.onereader.data.DisplayMode

fun DisplayMode.getSummaryBookmarkTint(context: Context): ColorStateList {
    // The when has no else branch, so adding a DisplayMode value forces every function here to be
    // updated before it compiles.
    val colorId = when (this) {
        DisplayMode.AUTO -> R.color.or_summary_article_bookmark_tint
        DisplayMode.LIGHT -> R.color.or_summary_article_bookmark_tint_light
        DisplayMode.DARK -> R.color.or_summary_article_bookmark_tint_dark
    }
    // Loads the resource as a full ColorStateList, so any state-dependent colors in it are kept;
    // the !! throws if the lookup yields null.
    return ContextCompat.getColorStateList(context, colorId)!!
}

fun DisplayMode.getSummaryReadingTimeTint(context: Context): ColorStateList {
    val colorId = when (this) {
        DisplayMode.AUTO -> R.color.or_summary_article_reading_time_tint
        DisplayMode.LIGHT -> R.color.or_summary_article_reading_time_tint_light
        DisplayMode.DARK -> R.color.or_summary_article_reading_time_tint_dark
    }
    // Resolves a single color and wraps it with ColorStateList.valueOf, giving the same color for
    // every view state.
    return ColorStateList.valueOf(ContextCompat.getColor(context, colorId))
}

fun DisplayMode.getSummaryRubricBackground(context: Context): ColorStateList {
    val colorId = when (this) {
        DisplayMode.AUTO -> R.color.or_summary_article_rubric_background
        DisplayMode.LIGHT -> R.color.or_summary_article_rubric_background_light
        DisplayMode.DARK -> R.color.or_summary_article_rubric_background_dark
    }
    return ColorStateList.valueOf(ContextCompat.getColor(context, colorId))
}

@ColorInt
fun DisplayMode.getRubricTint(context: Context): Int {
    val colorId = when (this) {
        DisplayMode.AUTO -> R.color.or_rubric_tint
        DisplayMode.LIGHT -> R.color.or_rubric_tint_light
        DisplayMode.DARK -> R.color.or_rubric_tint_dark
    }
    // Returns a raw ARGB int for APIs that take a color directly rather than a state list.
    return ContextCompat.getColor(context, colorId)
}

@ColorInt
fun DisplayMode.getSummarySubtitleTint(context: Context): Int {
    val colorId = when (this) {
        DisplayMode.AUTO -> R.color.or_summary_article_subtitle_tint
        DisplayMode.LIGHT -> R.color.or_summary_article_subtitle_tint_light
        DisplayMode.DARK -> R.color.or_summary_article_subtitle_tint_dark
    }
    return ContextCompat.getColor(context, colorId)
}
@ColorInt
fun DisplayMode.getSummaryTitleTint(context: Context): Int {
    val colorId = when (this) {
        DisplayMode.AUTO -> R.color.or_summary_article_title_tint
        DisplayMode.LIGHT -> R.color.or_summary_article_title_tint_light
        DisplayMode.DARK -> R.color.or_summary_article_title_tint_dark
    }
    return ContextCompat.getColor(context, colorId)
}

fun DisplayMode.getLoadingColor(context: Context): ColorStateList {
    val colorId = when (this) {
        DisplayMode.AUTO -> R.color.or_loading_color
        DisplayMode.LIGHT -> R.color.or_loading_color_light
        DisplayMode.DARK -> R.color.or_loading_color_dark
    }
    // Like the other single-color helpers, the loading color does not vary by view state.
    return ColorStateList.valueOf(ContextCompat.getColor(context, colorId))
}

@ColorInt
fun DisplayMode.getSummarySeparator(context: Context): Int {
    val colorId = when (this) {
        DisplayMode.AUTO -> R.color.or_summary_separator
        DisplayMode.LIGHT -> R.color.or_summary_separator_light
        DisplayMode.DARK -> R.color.or_summary_separator_dark
    }
    return ContextCompat.getColor(context, colorId)
}
