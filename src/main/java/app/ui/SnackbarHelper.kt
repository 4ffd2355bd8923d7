/*
 * Shows a Snackbar whose own message is empty and whose background is transparent, with the
 * or_snackbar_layout view added as its content. An optional bottomMargin becomes bottom padding on
 * the snackbar layout, lifting the content by that many pixels.
 */
package app.ui

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import co.belrovel.onereader.R
import com.google.android.material.snackbar.Snackbar

class SnackbarHelper {

    companion object {

        fun show(parentView: View, duration: Int, bottomMargin: Int? = null) {
            val snackbar = Snackbar.make(parentView, "", duration)
            val snackbarLayout = snackbar.view as Snackbar.SnackbarLayout

            snackbarLayout.setPadding(0, 0, 0, bottomMargin ?: 0)
            snackbarLayout.setBackgroundColor(Color.TRANSPARENT)

            val snackbarView = LayoutInflater.from(parentView.context)
                .inflate(R.layout.or_snackbar_layout, snackbarLayout, false)

            // Index 0 places the custom view before the snackbar's default content view.
            snackbarLayout.addView(snackbarView, 0)

            snackbar.show()
        }
    }
}
