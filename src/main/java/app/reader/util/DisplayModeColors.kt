/*
 * Maps each DisplayMode value (AUTO, LIGHT, DARK) to its own colour resource and applies those
 * colours to the reader's personalize-panel and paragraph bindings. Each mapping is a `when`
 * expression over the three modes, so a new mode would fail to compile until every function
 * handles it. The @ColorRes getters return resource ids that the caller must still resolve. The
 * other functions resolve colours through ContextCompat, using the binding's root context. The
 * apply functions only set colours and tints and keep no state, so they can be called again
 * whenever the mode changes.
 */
package app.reader.util

import android.content.Context
import android.content.res.ColorStateList
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import app.binding.ArticleNativeParagraphBinding
import app.binding.ArticlesPersonalizeBottomButtonsBinding
import app.binding.ArticlesPersonalizeBrightnessBinding
import app.binding.ArticlesPersonalizeDarkLightBinding
import app.binding.ArticlesPersonalizeLineSpacingBinding
import app.binding.PersonalizeTextSizeBinding
import co.belrovel.onereader.R
import co.belrovel.onereader.data.DisplayMode

/**
 * Returns a resolved colour int rather than a resource id, so it can go straight into
 * setBackgroundColor. Every separator and divider set below uses it, so all of them share one
 * colour per mode.
 */
@ColorInt
fun DisplayMode.getSeparatorColor(context: Context): Int =
    when (this) {
        DisplayMode.AUTO -> R.color.or_personalize_articles_separator
        DisplayMode.LIGHT -> R.color.or_personalize_articles_separator_light
        DisplayMode.DARK -> R.color.or_personalize_articles_separator_dark
    }.let {
        ContextCompat.getColor(context, it)
    }

@ColorRes
fun DisplayMode.getRubricTextColor(): Int =
    when (this) {
        DisplayMode.AUTO -> R.color.or_article_header_rubric_text
        DisplayMode.LIGHT -> R.color.or_article_header_rubric_text_light
        DisplayMode.DARK -> R.color.or_article_header_rubric_text_dark
    }

@ColorRes
fun DisplayMode.getRubricBackgroundColor(): Int =
    when (this) {
        DisplayMode.AUTO -> R.color.or_article_header_rubric_background
        DisplayMode.LIGHT -> R.color.or_article_header_rubric_background_light
        DisplayMode.DARK -> R.color.or_article_header_rubric_background_dark
    }

@ColorRes
fun DisplayMode.getSurtitleTextColor(): Int =
    when (this) {
        DisplayMode.AUTO -> R.color.or_article_header_surtitle_text
        DisplayMode.LIGHT -> R.color.or_article_header_surtitle_text_light
        DisplayMode.DARK -> R.color.or_article_header_surtitle_text_dark
    }

@ColorRes
fun DisplayMode.getTitleTextColor(): Int =
    when (this) {
        DisplayMode.AUTO -> R.color.or_article_header_title_text
        DisplayMode.LIGHT -> R.color.or_article_header_title_text_light
        DisplayMode.DARK -> R.color.or_article_header_title_text_dark
    }

@ColorRes
fun DisplayMode.getSubtitleTextColor(): Int =
    when (this) {
        DisplayMode.AUTO -> R.color.or_article_header_subtitle_text
        DisplayMode.LIGHT -> R.color.or_article_header_subtitle_text_light
        DisplayMode.DARK -> R.color.or_article_header_subtitle_text_dark
    }

@ColorRes
fun DisplayMode.getHeaderTimeAuthorTextColor(): Int =
    when (this) {
        DisplayMode.AUTO -> R.color.or_article_header_time_and_author_text
        DisplayMode.LIGHT -> R.color.or_article_header_time_and_author_text_light
        DisplayMode.DARK -> R.color.or_article_header_time_and_author_text_dark
    }

@ColorRes
fun DisplayMode.getSummaryBackgroundColor(): Int =
    when (this) {
        DisplayMode.AUTO -> R.color.or_summary_background
        DisplayMode.LIGHT -> R.color.or_summary_background_light
        DisplayMode.DARK -> R.color.or_summary_background_dark
    }

/**
 * The letter-size icon takes the shared bottom-button tint. The plus and minus images share one
 * ColorStateList, so both pick the same colour in each view state.
 */
fun PersonalizeTextSizeBinding.applyTextSizeButtonTheme(displayMode: DisplayMode) {
    val context = root.context

    ImageViewCompat.setImageTintList(letterSizeImage, displayMode.getBottomButtonTint(context))

    // separator
    val separatorColor = displayMode.getSeparatorColor(context)
    bottomSeparator.setBackgroundColor(separatorColor)

    val plusMinusTint = when (displayMode) {
        DisplayMode.AUTO -> R.color.or_articles_personalize_text_size_button_tint
        DisplayMode.LIGHT -> R.color.or_articles_personalize_text_size_button_tint_light
        DisplayMode.DARK -> R.color.or_articles_personalize_text_size_button_tint_dark
    }.let {
        // This is resolved as a ColorStateList rather than a single int, so any state-specific
        // colours defined in the resource are kept for the image tint.
        ContextCompat.getColorStateList(context, it)
    }
    ImageViewCompat.setImageTintList(plusImage, plusMinusTint)
    ImageViewCompat.setImageTintList(minusImage, plusMinusTint)
}

/**
 * The top and bottom separators get the same resolved colour. The increase and decrease images
 * share one tint list, which is resolved once per call.
 */
fun ArticlesPersonalizeLineSpacingBinding.applyLineSpacingButtonTheme(displayMode: DisplayMode) {
    val context = root.context

    // separator
    val separatorColor = displayMode.getSeparatorColor(context)
    lineSpacingSeparator.setBackgroundColor(separatorColor)
    lineSpacingBottomSeparator.setBackgroundColor(separatorColor)

    // line spacing button colors
    val increaseDecreaseTint = when (displayMode) {
        DisplayMode.AUTO -> R.color.or_articles_personalize_line_spacing_button_tint
        DisplayMode.LIGHT -> R.color.or_articles_personalize_line_spacing_button_tint_light
        DisplayMode.DARK -> R.color.or_articles_personalize_line_spacing_button_tint_dark
    }.let {
        ContextCompat.getColorStateList(context, it)
    }
    ImageViewCompat.setImageTintList(increaseLineSpacingImage, increaseDecreaseTint)
    ImageViewCompat.setImageTintList(decreaseLineSpacingImage, increaseDecreaseTint)
}

/**
 * Only the divider is themed here, and it uses the separator colour so it matches the separators
 * in the other rows.
 */
fun ArticlesPersonalizeDarkLightBinding.applyLineBackgroundTheme(displayMode: DisplayMode) {
    val context = root.context
    val separatorColor = displayMode.getSeparatorColor(context)
    darkLightDivider.setBackgroundColor(separatorColor)
}

fun ArticlesPersonalizeBottomButtonsBinding.applyBottomButtonTheme(displayMode: DisplayMode) {
    val context = root.context

    val backgroundColor = when (displayMode) {
        DisplayMode.AUTO -> R.color.or_articles_bottom_button_background
        DisplayMode.LIGHT -> R.color.or_articles_bottom_button_background_light
        DisplayMode.DARK -> R.color.or_articles_bottom_button_background_dark
    }.let {
        // ColorStateList.valueOf wraps a single resolved colour, so this background tint is the
        // same in every view state. The icon and text tint below instead keeps the resource's full
        // state list.
        ColorStateList.valueOf(ContextCompat.getColor(context, it))
    }
    // Both views are given the same ColorStateList instance.
    personalizeBottomButtons.backgroundTintList = backgroundColor
    personalizeWidgetBackgroundView.backgroundTintList = backgroundColor

    // These are the same three resources that getBottomButtonTint uses, resolved inline here. If
    // only one copy is changed, these buttons would stop matching the icons in the text-size and
    // brightness rows.
    val tintColor = when (displayMode) {
        DisplayMode.AUTO -> R.color.or_articles_bottom_button_tint
        DisplayMode.LIGHT -> R.color.or_articles_bottom_button_tint_light
        DisplayMode.DARK -> R.color.or_articles_bottom_button_tint_dark
    }.let { ContextCompat.getColorStateList(context, it) }
    ImageViewCompat.setImageTintList(personalizeIcon, tintColor)
    // Each icon and its label take the same tint list, so icon and text match in every state.
    personalizeText.setTextColor(tintColor)
    ImageViewCompat.setImageTintList(bookmarkIcon, tintColor)
    bookmarkText.setTextColor(tintColor)
    ImageViewCompat.setImageTintList(shareIcon, tintColor)
    shareText.setTextColor(tintColor)
    ImageViewCompat.setImageTintList(listenIcon, tintColor)
    listenText.setTextColor(tintColor)
    // The listen progress bar is tinted with the same list as the listen icon and text.
    listenProgressBar.indeterminateTintList = tintColor
}

/**
 * Both end icons use getBottomButtonTint, and the separator uses the shared separator colour. The
 * seekbar gets one list for its progress background and a second list for both progress and thumb,
 * so the thumb and the filled part always share a colour.
 */
fun ArticlesPersonalizeBrightnessBinding.applyPersonalizeBrightnessTheme(displayMode: DisplayMode) {
    val context = root.context

    val iconsTint = displayMode.getBottomButtonTint(context)
    ImageViewCompat.setImageTintList(brightnessImageMinus, iconsTint)
    ImageViewCompat.setImageTintList(brightnessImage, iconsTint)

    // separator
    val separatorColor = displayMode.getSeparatorColor(context)
    brightnessBottomSeparator.setBackgroundColor(separatorColor)

    // seekbar colors
    val seekbarBackgroundTint = when (displayMode) {
        DisplayMode.AUTO -> R.color.or_articles_personalize_brightness_seekbar_background
        DisplayMode.LIGHT -> R.color.or_articles_personalize_brightness_seekbar_background_light
        DisplayMode.DARK -> R.color.or_articles_personalize_brightness_seekbar_background_dark
    }.let { ContextCompat.getColorStateList(context, it) }
    brightnessSeekbar.setProgressBackgroundTintList(seekbarBackgroundTint)
    val seekbarTint = when (displayMode) {
        DisplayMode.AUTO -> R.color.or_articles_personalize_brightness_thumb
        DisplayMode.LIGHT -> R.color.or_articles_personalize_brightness_thumb_light
        DisplayMode.DARK -> R.color.or_articles_personalize_brightness_thumb_dark
    }.let { ContextCompat.getColorStateList(context, it) }
    brightnessSeekbar.setProgressTintList(seekbarTint)
    brightnessSeekbar.setThumbTintList(seekbarTint)
}

/**
 * Returns a nullable list because ContextCompat.getColorStateList is declared nullable. The
 * text-size and brightness rows pass the result straight to setImageTintList.
 */
fun DisplayMode.getBottomButtonTint(context: Context): ColorStateList? {
    val iconTint = when (this) {
        DisplayMode.AUTO -> R.color.or_articles_bottom_button_tint
        DisplayMode.LIGHT -> R.color.or_articles_bottom_button_tint_light
        DisplayMode.DARK -> R.color.or_articles_bottom_button_tint_dark
    }.let {
        ContextCompat.getColorStateList(context, it)
    }
    return iconTint
}

/**
 * Resolves a single colour int rather than a state list, so the paragraph text keeps one colour
 * whatever its view state.
 */
fun ArticleNativeParagraphBinding.applyParagraphTextColor(displayMode: DisplayMode) {
    val context = root.context
    val textColor = when (displayMode) {
        DisplayMode.AUTO -> R.color.or_article_paragraph_text
        DisplayMode.LIGHT -> R.color.or_article_paragraph_text_light
        DisplayMode.DARK -> R.color.or_article_paragraph_text_dark
    }.let {
        ContextCompat.getColor(context, it)
    }
    articleNativeParagraphText.setTextColor(textColor)
}
