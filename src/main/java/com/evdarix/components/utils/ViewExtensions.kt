package com.evdarix.components.utils

import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/** Shows the HTML text (fonts, colours, links) as styled text. */
fun TextView.setHTMLText(html: String) {
    text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
}
