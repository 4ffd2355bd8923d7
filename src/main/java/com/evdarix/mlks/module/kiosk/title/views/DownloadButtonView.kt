/*
 * Shows either the download arrow or a progress bar with the pause mark, chosen from one progress
 * value; hide() removes the whole button until the next setProgress call.
 */
package com.evdarix.mlks.module.kiosk.title.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.evdarix.mlks.databinding.ViewDownloadButtonBinding

/**
 * The download button over a cover: the download arrow, or the progress of a running download
 * (0..100) with the pause mark.
 */
class DownloadButtonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val binding = ViewDownloadButtonBinding.inflate(LayoutInflater.from(context), this)

    init {
        binding.progressBar.max = 100
        setProgress(0)
    }

    /**
     * Any value above zero counts as downloading: 0 shows the arrow, while 40 shows the bar at 40
     * of 100 with the pause mark. Each call also makes the view visible again after hide().
     */
    fun setProgress(progress: Int) {
        visibility = View.VISIBLE
        val downloading = progress > 0
        binding.progressBar.progress = progress
        binding.progressBar.visibility = if (downloading) View.VISIBLE else View.GONE
        binding.imagePause.visibility = if (downloading) View.VISIBLE else View.GONE
        binding.imageDownload.visibility = if (downloading) View.GONE else View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }
}
