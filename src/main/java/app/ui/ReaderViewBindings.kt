/*
 * Extension functions that set up a toolbar view binding for the reader screen: system bar and
 * toolbar colours for each display mode, the reading progress bar, and the title, subtitle and
 * logo image. applyProductProgress sets the bar's maximum and direction from a Product, and
 * setReadingProgress then feeds page numbers into that range. Logo loading goes through Glide,
 * with listeners that swap the title for the logo only once an image is ready. In bindProduct, a
 * logo resource from ReaderSettings takes precedence and is shown at once.
 */
package app.ui

import android.app.Activity
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat
import app.animation.hideGone
import app.animation.makeInvisible
import app.animation.makeVisible
import app.animation.setProgressAnimated
import app.binding.ToolbarBinding
import app.model.HeaderModel
import co.belrovel.onereader.R
import co.belrovel.onereader.data.DisplayMode
import co.belrovel.onereader.data.product.PageDirection
import co.belrovel.onereader.data.product.Product
import co.belrovel.onereader.data.session.ReaderSettings
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

fun ToolbarBinding.applyPadding() {
    // Only the left and right padding use the default margin; any vertical padding the button had
    // is reset to 0.
    val defaultMargin = root.context.resources.getDimensionPixelOffset(R.dimen.default_margin)

    navigationButton.setPadding(defaultMargin, 0, defaultMargin, 0)
}

fun ToolbarBinding.setReadingProgress(page: Int) {
    // The value is in the same units as the max set by applyProductProgress, which is the
    // product's page count.
    readingProgress.setProgressAnimated(page)
}

fun ToolbarBinding.applyDisplayMode(displayMode: DisplayMode) {
    val context = root.context
    // The cast requires the binding to have been inflated with an Activity context; any other
    // Context type throws ClassCastException here.
    val activity = context as Activity
    val window = activity.window
    // Without this flag the window does not draw its own status bar background, so the
    // statusBarColor assignments below would have no visible effect.
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    // Each branch sets the status bar, the toolbar background, both text colours and both button
    // tints, then evaluates to the matching logo capsule drawable applied at the end; any other
    // mode returns early, leaving colours and logo background untouched although the window flag
    // was already added.
    val logoCapsuleBackground = when (displayMode) {
        DisplayMode.AUTO -> {
            val windowInsetsController = WindowInsetsControllerCompat(window, root)
            // AUTO defers to a resource boolean, so resource qualifiers decide whether the status
            // bar icons are drawn for a light background.
            windowInsetsController.isAppearanceLightStatusBars = activity.resources.getBoolean(R.bool.light_status_bar)
            window.statusBarColor = ContextCompat.getColor(context, R.color.or_toolbar_background_color)
            root.setBackgroundColor(ContextCompat.getColor(context, R.color.or_toolbar_background_color))
            title.setTextColor(ContextCompat.getColor(context, R.color.or_toolbar_title_text))
            subtitle.setTextColor(ContextCompat.getColor(context, R.color.or_toolbar_subtitle_text))
            navigationButton.setColorFilter(ContextCompat.getColor(context, R.color.or_navigation_button_tint), PorterDuff.Mode.SRC_IN)
            summaryButton.setColorFilter(ContextCompat.getColor(context, R.color.or_navigation_button_tint), PorterDuff.Mode.SRC_IN)
            R.drawable.or_logo_capsule_background
        }
        DisplayMode.LIGHT -> {
            val windowInsetsController = WindowInsetsControllerCompat(window, root)
            windowInsetsController.isAppearanceLightStatusBars = true
            window.statusBarColor = ContextCompat.getColor(context, R.color.or_toolbar_background_color_light)
            root.setBackgroundColor(ContextCompat.getColor(context, R.color.or_toolbar_background_color_light))
            title.setTextColor(ContextCompat.getColor(context, R.color.or_toolbar_title_text_light))
            subtitle.setTextColor(ContextCompat.getColor(context, R.color.or_toolbar_subtitle_text_light))
            navigationButton.setColorFilter(ContextCompat.getColor(context, R.color.or_navigation_button_tint_light), PorterDuff.Mode.SRC_IN)
            summaryButton.setColorFilter(ContextCompat.getColor(context, R.color.or_navigation_button_tint_light), PorterDuff.Mode.SRC_IN)
            R.drawable.or_logo_capsule_background_light
        }
        DisplayMode.DARK -> {
            val windowInsetsController = WindowInsetsControllerCompat(window, root)
            windowInsetsController.isAppearanceLightStatusBars = false
            window.statusBarColor = ContextCompat.getColor(context, R.color.or_toolbar_background_color_dark)
            root.setBackgroundColor(ContextCompat.getColor(context, R.color.or_toolbar_background_color_dark))
            title.setTextColor(ContextCompat.getColor(context, R.color.or_toolbar_title_text_dark))
            subtitle.setTextColor(ContextCompat.getColor(context, R.color.or_toolbar_subtitle_text_dark))
            navigationButton.setColorFilter(ContextCompat.getColor(context, R.color.or_navigation_button_tint_dark), PorterDuff.Mode.SRC_IN)
            summaryButton.setColorFilter(ContextCompat.getColor(context, R.color.or_navigation_button_tint_dark), PorterDuff.Mode.SRC_IN)
            R.drawable.or_logo_capsule_background_dark
        }
        else -> return
    }

    logoImage.setBackgroundResource(logoCapsuleBackground)
}

fun ToolbarBinding.applyProductProgress(product: Product) {
    readingProgress.makeVisible()
    // Rotating the bar by 180 degrees makes it fill from the right for right-to-left products.
    readingProgress.rotation = if (product.direction == PageDirection.RIGHT_TO_LEFT) 180f else 0f
    // For a 40-page product, setReadingProgress(20) shows the bar half full.
    readingProgress.max = product.pages.size
}

fun ToolbarBinding.bindProduct(readerSettings: ReaderSettings, product: Product) {
    title.text = product.title
    subtitle.text = product.subtitle.orEmpty()
    val logo = readerSettings.logo
    when {
        // A logo resource from the reader settings wins over the product's logo URL and replaces
        // the title immediately.
        logo != null -> {
            logoImage.setImageResource(logo)
            logoImage.makeVisible()
            title.hideGone()
        }
        else -> {
            val logoUrl = product.logoImage
            // With no URL only the logo view is hidden; the title stays visible.
            if (logoUrl.isNullOrEmpty()) {
                logoImage.hideGone()
            } else {
                // The title is swapped for the logo only after Glide delivers the image; on
                // failure both views keep their current visibility. Returning false lets Glide
                // still set the drawable on the target.
                val requestListener = object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean) = false
                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        title.hideGone()
                        logoImage.makeVisible()
                        return false
                    }
                }
                Glide.with(root.context).load(logoUrl)
                    .addListener(requestListener)
                    .into(logoImage)
            }
        }
    }
}

fun ToolbarBinding.bindHeader(model: HeaderModel) {
    title.text = model.title
    subtitle.text = model.subtitle

    // Same swap as in bindProduct, but a failed load is handled explicitly by restoring the title
    // and hiding the logo view.
    val requestListener = object : RequestListener<Drawable> {

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            title.hideGone()
            logoImage.makeVisible()
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            title.makeVisible()
            logoImage.hideGone()
            return false
        }
    }

    (model.logoUrl?.let {
        // logoUrl is tried first and logo only when it is null. Because into returns a non-null
        // target, the empty let after this expression yields a value whenever a load was started,
        // so the final run that hides the logo fires only when both logoUrl and logo are null.
        Glide.with(root.context).load(it).addListener(requestListener).into(logoImage)
    } ?: run {
        model.logo?.let {
            Glide.with(root.context).load(it).addListener(requestListener).into(logoImage)
        }
    })?.let {
    } ?: run {
        // Couldn't process the image, just hide it
        logoImage.hideGone()
    }

    // The app bar is made visible whichever logo path was taken.
    appBar.makeVisible()
}

fun ToolbarBinding.setSummaryVisible(shouldShow: Boolean) {
    when (shouldShow) {
        // The button is hidden with makeInvisible, not with hideGone as used for the title and
        // logo.
        true -> summaryButton.makeVisible()
        else -> summaryButton.makeInvisible()
    }
}
