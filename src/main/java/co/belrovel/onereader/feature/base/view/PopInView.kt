/*
 * A ConstraintLayout that inflates a pop-in layout into itself and sets its own background colour,
 * then offers setters that fill each part and show or hide it. Buttons are visible only when given
 * an action, the illustration only when given a resource, and the title and message only when
 * their text is non-empty. The setters are independent and may be called in any order.
 */
package co.belrovel.onereader.feature.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.animation.toggleVisibility
import app.binding.PopinViewBinding
import co.belrovel.onereader.R

class PopInView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with this view as parent, so the layout's children attach directly to it.
     */
    var binding: PopinViewBinding

    init {
        binding = PopinViewBinding.inflate(LayoutInflater.from(getContext()), this)
        setBackgroundColor(ContextCompat.getColor(context, R.color.or_popin_external_background))
    }

    fun setPrimaryButton(text: String? = null, action: (() -> Unit)?) {
        binding.popinMainButton.apply {
            toggleVisibility(action != null)
            // Null text keeps the current label, so the layout's default text remains.
            text?.let { this.text = it }
            setOnClickListener { action?.invoke() }
        }
    }

    fun setSecondaryButton(text: String? = null, action: (() -> Unit)?) {
        binding.popinSecondaryButton.apply {
            toggleVisibility(action != null)
            text?.let { this.text = it }
            setOnClickListener { action?.invoke() }
        }
    }

    fun setImage(@DrawableRes drawableResId: Int?) {
        binding.popinIllustration.apply {
            toggleVisibility(drawableResId != null)
            // A null id only hides the view; the previous image stays set.
            drawableResId?.let { binding.popinIllustration.setImageResource(it) }
        }
    }

    fun setMessage(message: String?) {
        binding.popinMessage.apply {
            toggleVisibility(!message.isNullOrEmpty())
            // Null or empty text is still assigned, which clears the old message even while the
            // view is hidden.
            text = message
        }
    }

    fun setTitle(title: String?) {
        binding.popinTitle.apply {
            toggleVisibility(!title.isNullOrEmpty())
            text = title
        }
    }
}
