/*
 * A text view that is its own LifecycleOwner, so it can observe LiveData values for display mode,
 * line spacing and text size. Setting any of the three LiveData properties starts observing it at
 * once. onAttachedToWindow moves the lifecycle to RESUMED and registers all three observers.
 * onDetachedFromWindow moves it to DESTROYED, which ends delivery to those observers. Text size
 * scaling is always relative to the size captured at construction, and a click calls the hide-nav
 * listener with null.
 */
package co.belrovel.onereader.feature.base.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue.COMPLEX_UNIT_PX
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.LiveData
import co.belrovel.onereader.data.DisplayMode

class OrTextView : AppCompatTextView, LifecycleOwner {

    constructor(context: Context) : this(context, null)

    constructor(
        context: Context,
        attributeSet: AttributeSet?,
    ) : this(context, attributeSet, 0)

    constructor(
        context: Context,
        attributeSet: AttributeSet?,
        defStyleAttr: Int,
    ) : super(context, attributeSet, defStyleAttr) {

        setupClickListener()
        logDisplayMode()
    }

    /**
     * Stays null until setOnShouldHideNavListener is called, and clicks do nothing while it is
     * null.
     */
    private var shouldHideNavListener: ((Boolean?) -> Unit)? = null
    var darkModeLiveData: LiveData<DisplayMode>? = null
        set(value) {
            field = value

            observeDarkModeLiveData()
        }

    /**
     * Base for setTextSizeMultiplier, so multipliers do not compound: with 40px, 1.5 gives 60px
     * and a later 1.0 returns to 40px.
     */
    private var originalTextSize: Float = 0f
    var lineSpacingLiveData: LiveData<Double>? = null
        set(value) {
            field = value

            observeLineSpacingLiveData()
        }

    var textSizeLiveData: LiveData<Double>? = null
        set(value) {
            field = value

            observeTextSizeLiveData()
        }

    fun setOnShouldHideNavListener(shouldHideNavListener: (Boolean?) -> Unit) {
        this.shouldHideNavListener = shouldHideNavListener
    }

    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    fun setupClickListener() {
        with(this) {
            // Read here, after the super constructor has applied attributes and style, so it
            // captures the styled size in pixels.
            originalTextSize = textSize

            setOnClickListener {
                shouldHideNavListener?.invoke(null)
            }
        }
    }

    fun logDisplayMode(displayMode: DisplayMode = DisplayMode.AUTO) {
        // Logged at error level for each display mode value, and once with AUTO during
        // construction.
        Log.e(OrTextView::class.java.name, "displayMode :: $displayMode")
    }

    /**
     * Initialised before the constructor body runs, so the owner is available to any observe call.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)

    override val lifecycle: LifecycleRegistry
        get() = lifecycleRegistry

    fun observeDarkModeLiveData() {
        darkModeLiveData?.observe(this) {
            logDisplayMode(it)
        }
    }

    fun observeLineSpacingLiveData() {
        lineSpacingLiveData?.observe(this) {
            setLineSpacingMuliplier(it)
        }
    }

    fun observeTextSizeLiveData() {
        textSizeLiveData?.observe(this) {
            setTextSizeMultiplier(it)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Jumping to RESUMED makes observers active, so each LiveData delivers its current value
        // right away.
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED

        observeDarkModeLiveData()
        observeLineSpacingLiveData()
        observeTextSizeLiveData()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
    }

    fun setLineSpacingMuliplier(multiplier: Double) {
        // The current lineSpacingExtra is kept and 0.5 is subtracted from the multiplier: 1.5
        // gives normal spacing 1.0, and 2.0 gives 1.5.
        setLineSpacing(lineSpacingExtra, (multiplier - .5).toFloat())
    }

    fun setTextSizeMultiplier(multiplier: Double) {
        // Uses pixel units because originalTextSize is in pixels; with sp the size would be scaled
        // a second time.
        setTextSize(COMPLEX_UNIT_PX, (originalTextSize * multiplier).toFloat())
    }
}
