/*
 * Starts a shared-element transition from an image view and snapshots that view, returning null
 * when the view is missing or drawing fails.
 */
package com.evdarix.mlks.utils

import android.app.Activity
import android.graphics.Bitmap
import android.widget.ImageView

import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.drawToBitmap

object OneReaderUtils {
	fun initActivityOptionCompat(
		activity: Activity,
		sharedImageView: ImageView?
	): ActivityOptionsCompat? {
		var pairs: ActivityOptionsCompat? = null
		sharedImageView?.let {
			// This name must match the one passed to makeSceneTransitionAnimation below.
			it.transitionName = "oneReaderImageTransition"
			pairs = ActivityOptionsCompat.makeSceneTransitionAnimation(
				activity,
				sharedImageView,
				"oneReaderImageTransition")
		}
		return pairs
	}

	 fun drawBitmap(sharedImageView: ImageView): Bitmap? {
		return try {
			sharedImageView.drawToBitmap()
		} catch (e: Exception) {
			null
		}
	}
}
