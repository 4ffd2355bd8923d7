/*
 * Builds in code a centered vertical stack of spinner, icon, title, text and cancel button. It
 * switches between a loading state and a message state by changing visibility only, and it starts
 * in the loading state.
 */
package com.evdarix.mlks.module.login.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * What the SSO login and logout screens show while the browser is away: a spinner, or a message
 * (icon, title, text) with an optional cancel button.
 */
class SsoFallbackView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val progressBar = ProgressBar(context)
    private val iconView = ImageView(context)
    private val titleView = TextView(context)
    private val messageView = TextView(context)
    private val cancelButton = Button(context).apply { setText(android.R.string.cancel) }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        listOf(progressBar, iconView, titleView, messageView, cancelButton).forEach { addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)) }
        showLoading()
    }

    /**
     * Also hides the message and the cancel button, so after a return to loading, showCancelButton
     * must be called again for the button to reappear.
     */
    fun showLoading() {
        progressBar.visibility = View.VISIBLE
        listOf(iconView, titleView, messageView, cancelButton).forEach { it.visibility = View.GONE }
    }

    /**
     * Leaves the cancel button as it is; call showCancelButton afterwards when the message should
     * offer it.
     */
    fun showMessage(@DrawableRes icon: Int, @StringRes title: Int, @StringRes message: Int) {
        progressBar.visibility = View.GONE
        iconView.setImageResource(icon)
        titleView.setText(title)
        messageView.setText(message)
        listOf(iconView, titleView, messageView).forEach { it.visibility = View.VISIBLE }
    }

    /**
     * Replaces any earlier listener, so only the latest onCancel runs on a click.
     */
    fun showCancelButton(onCancel: () -> Unit) {
        cancelButton.visibility = View.VISIBLE
        cancelButton.setOnClickListener { onCancel() }
    }
}
