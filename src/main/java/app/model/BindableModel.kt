package app.model

import co.belrovel.onereader.data.DisplayMode

/**
 * A list item of the given view type, drawn in a display mode. The holder showing it registers
 * with onChanged and is called again by bind when the mode changes.
 */
abstract class BindableModel<T>(val type: T) {

    var displayMode: DisplayMode = DisplayMode.AUTO

    var callback: (() -> Unit)? = null

    fun onChanged(callback: () -> Unit) {
        this.callback = callback
    }

    fun bind(displayMode: DisplayMode) {
        this.displayMode = displayMode
        callback?.invoke()
    }
}
