/*
 * Shows a label styled with the configuration's H2 theme above a value styled with its H3 theme at
 * 80% opacity, with a transparent 8dp gap between them. Both child views are built only when the
 * context is a KSRootActivity; in any other context they stay null, so the setters and
 * isLabelCentered do nothing. The label's alignment can be switched at runtime, while the value is
 * centred horizontally.
 */
package com.evdarix.mlks.core.ui.form

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.evdarix.mlks.config.KSConfiguration
import com.evdarix.mlks.core.KSRootActivity

/** A [LinearLayout] containing a label and a text. */
class KSLabeledText @JvmOverloads constructor(
        ctx: Context,
        attributeSet: AttributeSet? = null,
        defStyle: Int = 0
): LinearLayout(ctx, attributeSet, defStyle) {

    /**
     * Null whenever the context was not a KSRootActivity, so every use goes through a safe call.
     */
    val labelView:TextView?
    val textView:TextView?

    var isLabelCentered: Boolean
        get() {
            // Reads false when the label is missing or its params are not LinearLayout params.
            val params = labelView?.layoutParams as? LayoutParams
            return params?.gravity == Gravity.CENTER_HORIZONTAL
        }
        set(value) {
            // Silently ignored when there is no label or its params are of another type.
            val params = labelView?.layoutParams as? LayoutParams ?: return
            params.gravity = if(value) Gravity.CENTER_HORIZONTAL else Gravity.NO_GRAVITY
            // Assigning the params back makes the view request a new layout, so the gravity change
            // shows.
            labelView?.layoutParams = params
        }

    init {

        // Theme values come only from KSRootActivity.appConfiguration, so other contexts get no
        // children.
        if (ctx is KSRootActivity) {
            // Get the theme
            val configuration:KSConfiguration = ctx.appConfiguration

            // Create the main LinearLayout
            this.orientation = VERTICAL
            // Transparent spacer between the label and the text
            this.dividerDrawable = object : ShapeDrawable() {
                init {
                    // Converts 8dp to pixels and truncates, so a density of 2.75 gives 22 px.
                    intrinsicHeight = (ctx.resources.displayMetrics.density * 8).toInt()
                    paint.color = Color.TRANSPARENT
                }
            }
            // Draws the divider only between children, which gives one gap between the label and
            // the value.
            this.showDividers = SHOW_DIVIDER_MIDDLE
            val lineLayoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            )

            // Create the KSH2 label
            this.labelView = TextView(ctx)
            this.labelView.textSize = configuration.themeH2FontSize()
            this.labelView.setTextColor(configuration.themeH2Color())
            this.labelView.typeface = configuration.themeH2FontFace(ctx)
            this.labelView.layoutParams = lineLayoutParams
            this.addView(this.labelView)

            // Create the KSH3 value
            val contentLayoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            )
            contentLayoutParams.gravity = Gravity.CENTER_HORIZONTAL

            this.textView = TextView(ctx)
            this.textView.textSize = configuration.themeH3FontSize(ctx)
            this.textView.setTextColor(configuration.themeH3Color())
            this.textView.typeface = configuration.themeH3FontFace(ctx)
            this.textView.alpha = 0.8f
            this.textView.layoutParams = contentLayoutParams
            this.addView(this.textView)
        } else {
            this.labelView = null
            this.textView = null
        }
    }

    // MARK: - Setters

    /** Set the label title. */
    fun setLabel(str: String?) { this.labelView?.text = str }

    /** Set the Text. */
    fun setText(str: String?) { this.textView?.text = str }

    /** Set the label title with String ID. */
    fun setLabel(@StringRes resId: Int) { this.labelView?.setText(resId) }

    /** Set the Text with String ID. */
    fun setText(@StringRes resId: Int) { this.textView?.setText(resId) }

}
