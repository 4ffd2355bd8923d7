/*
 * Displays one image full screen as the target of a shared element transition. The image comes
 * either from a URL loaded with Glide or from a bitmap passed as bytes in the extras, and the URL
 * wins when both are present. When no bitmap is passed, setupViews postpones the enter transition.
 * It is resumed once the loaded bitmap is set and the image view has been laid out, or when
 * loading fails.
 */
package co.belrovel.onereader.feature.image

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import app.animation.decodeBitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import app.binding.ZoomableImageViewBinding

class ZoomableImageFullScreenActivity : Activity() {
    private var _binding: ZoomableImageViewBinding? = null

    /**
     * Decoded from the byte array extra; null when that extra is absent.
     */
    private var sharedBitmap: Bitmap? = null
    private var imageUrl: String? = null

    private val binding: ZoomableImageViewBinding
        get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ZoomableImageViewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        intent.extras?.apply {
            sharedBitmap = getByteArray(SHARED_BITMAP_KEY)?.decodeBitmap()
            imageUrl = getString(oneReaderImageUrl)
        }

        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    /**
     * Sets the bitmap, then resumes the postponed transition right away if the view is already
     * laid out with no pending layout. Otherwise it waits for the next layout pass, so the
     * transition animates towards the view's final bounds. A null bitmap changes nothing.
     */
    private fun showBitmap(
        it: Bitmap?,
        activity: ZoomableImageFullScreenActivity,
    ) {
        it?.also { bitmap ->
            binding.imageView.setImageBitmap(bitmap)
            val imageView = binding.imageView
            if (ViewCompat.isLaidOut(imageView) && !imageView.isLayoutRequested) {
                startPostponedEnterTransition()
            } else {
                imageView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        view: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int,
                    ) {
                        // Removed first so the transition is started only once, not on every later
                        // layout.
                        view.removeOnLayoutChangeListener(this)
                        activity.startPostponedEnterTransition()
                    }
                })
            }
        }
    }

    private fun setupViews() {
        // Make sure we wait for this page to be transitioning
        // Also this activity won't have any content until we load the bitmap
        // or imageUrl so there can be an issue if no transition is coming.
        if (sharedBitmap == null) {
            postponeEnterTransition()
        }

        binding.closeButton.setOnClickListener { onBackPressed() }

        // Shared element transition name of the image
        binding.imageView.transitionName = oneReaderImageUrlTransition
        // If we have an url lets load it
        imageUrl?.apply {
            // loadImage reads the imageUrl field rather than the receiver.
            loadImage()
        } ?: run {
            // We don't have an URL so we assume we have a shared bitmap
            sharedBitmap?.also {
                binding.imageView.setImageBitmap(it)
                startPostponedEnterTransition()
            }
        }
    }

    private fun loadImage() {
        // submit() runs the load without a view target, so the result arrives only through this
        // listener and may be delivered off the main thread, hence the runOnUiThread below.
        // Returning true from both callbacks marks them handled.
        Glide.with(this)
            .asBitmap()
            .addListener(
                object : RequestListener<Bitmap?> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap?>?,
                        isFirstResource: Boolean,
                    ): Boolean {
                        // Start the postponed transition anyway so the screen does not stay stuck.
                        startPostponedEnterTransition()
                        return true
                    }

                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any?,
                        target: Target<Bitmap?>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean,
                    ): Boolean {
                        runOnUiThread {
                            // Skips the update if the activity was destroyed and the binding
                            // released before the load finished.
                            if (_binding == null) return@runOnUiThread
                            showBitmap(resource, this@ZoomableImageFullScreenActivity)
                        }
                        return true
                    }
                },
            )
            .load(imageUrl)
            .submit()
    }

    companion object {
        /**
         * Extra keys for the bitmap bytes and the URL, followed by the transition name that the
         * launching screen must use for the shared element.
         */
        const val SHARED_BITMAP_KEY = "readerSharedBitmapKey"
        const val oneReaderImageUrl = "oneReaderImageUrl"
        const val oneReaderImageUrlTransition = "oneReaderImageTransition"
    }
}
