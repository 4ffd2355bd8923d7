package co.belrovel.onereader.feature.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import app.animation.hideGone
import app.animation.makeVisible
import app.binding.FallbackViewBinding
import co.belrovel.onereader.R

/**
 * Overlay that shows either a progress bar or an error pop-in with retry and close actions.
 */
class OrFallbackView : ConstraintLayout {

    lateinit var binding: FallbackViewBinding

    constructor(context: Context) : this(context, null)

    constructor(
        context: Context,
        attrs: AttributeSet?,
    ) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) : super(context, attrs, defStyleAttr) {
        binding =
            FallbackViewBinding.inflate(LayoutInflater.from(context), this)

        // Defaults are set at construction, so the pop-in has content before showFallback is ever
        // called.
        setDefaultTexts()
    }

    /**
     * For each value, null means use the default and an empty string means hide it. For the image,
     * -1 means hide it. Retry may be null, but close is required.
     */
    fun showFallback(
        title: String?,
        message: String?,
        @DrawableRes imageResId: Int?,
        onRetryClicked: (() -> Unit)?,
        onCloseClicked: () -> Unit,
    ) {
        // The overlay itself is made visible as well, in case it was gone.
        makeVisible()
        binding.fallbackProgressBar.hideGone()
        binding.fallbackPopinView.run {
            makeVisible()

            setTitle(when (title) {
                // Show default title if no title is given
                null -> context.getString(R.string.or_fallback_title)
                // Hide title if empty string is given
                "" -> null
                // Show custom title
                else -> title
            })

            setMessage(when (message) {
                // Show default message if no message is given
                null -> context.getString(R.string.or_error_technical_issues)
                // Hide message if empty string is given
                "" -> null
                // Show custom message
                else -> message
            })

            // -1 is the hide marker because null already means the default illustration.
            setImage(when (imageResId) {
                // Show default illustration if no image is given
                null -> R.drawable.img_popin_default_illustration
                // Hide image if -1 is given
                -1 -> null
                // Show custom image
                else -> imageResId
            })

            // Button text keeps its default value
            setPrimaryButton(action = onRetryClicked)
            setSecondaryButton(action = onCloseClicked)
        }
    }

    /**
     * Loading state: hides the pop-in and shows only the progress bar.
     */
    fun showPopInView() {
        makeVisible()
        binding.fallbackPopinView.hideGone()
        binding.fallbackProgressBar.makeVisible()
    }

    fun setDefaultTexts() {
        // Set default text
        binding.fallbackPopinView.run {
            setTitle(context.getString(R.string.or_fallback_title))
            setMessage(context.getString(R.string.or_error_technical_issues))
            setImage(R.drawable.img_popin_default_illustration)
            binding.popinMainButton.text = context.getString(R.string.or_fallback_retry_button)
            binding.popinSecondaryButton.text = context.getString(R.string.or_fallback_close_button)
        }
    }
}
