/*
 * Shows a horizontally paging list of images, passed in through an intent, with a title, a close
 * button, a page indicator and a caption for the current image. createIntent packs the image list,
 * title and description into extras. onCreate reads them back before setupViews, which must come
 * after because the lazy adapter and showCaption both read imageList. Each time scrolling settles,
 * the caption is refreshed from the first visible position.
 */
package co.belrovel.onereader.feature.image

import adapters.ImageSlideAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import app.animation.PageIndicatorDecoration
import co.belrovel.onereader.R
import co.belrovel.onereader.data.product.SlideShowImage
import app.binding.SlideshowActivityBinding

class SlideShowActivity : Activity() {

    private var _binding: SlideshowActivityBinding? = null

    /**
     * Must be assigned in onCreate before setupViews, as the lazy adapter captures it on first
     * access.
     */
    private lateinit var imageList: List<SlideShowImage>

    private var title: String? = null
    private var description: String? = null
    private var snapHelper: SnapHelper = PagerSnapHelper()

    private val adapter by lazy { ImageSlideAdapter(imageList) }

    /**
     * Only valid between onCreate and onDestroy; reading it outside that range throws.
     */
    private val binding: SlideshowActivityBinding
        get() = _binding!!

    /**
     * Hides the caption when the position is out of range or the image has no caption; for
     * example, getOrNull(5) on a three-item list gives null and the view goes GONE.
     */
    private fun showCaption(position: Int) {
        val text = imageList.getOrNull(position)?.caption
        binding.captionText.apply {
            if (text.isNullOrEmpty()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
            }
        }
        binding.captionText.text = text
    }

    private fun setupViews() {
        binding.closeButton.setOnClickListener { onBackPressed() }
        binding.title.text = title

        // PagerSnapHelper settles each fling on a single page, so once scrolling is idle the first
        // visible position is taken as the current page.
        snapHelper.attachToRecyclerView(binding.imagesRecycler)

        binding.imagesRecycler.addItemDecoration(
            PageIndicatorDecoration().apply {
                setActiveColor(ContextCompat.getColor(this@SlideShowActivity, R.color.or_indicator_active_color))
                setInactiveColor(ContextCompat.getColor(this@SlideShowActivity, R.color.or_indicator_inactive_color))
            },
        )

        binding.imagesRecycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.imagesRecycler.adapter = adapter

        // The listener only reacts to scroll state changes, so the first image's caption is set up
        // front.
        showCaption(0)
        binding.imagesRecycler.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(
                    recyclerView: RecyclerView,
                    newState: Int,
                ) {
                    super.onScrollStateChanged(recyclerView, newState)
                    when (newState) {
                        RecyclerView.SCROLL_STATE_IDLE -> {
                            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                            val centerItemPosition = layoutManager.findFirstVisibleItemPosition()
                            // findFirstVisibleItemPosition returns NO_POSITION (-1) when nothing
                            // is visible, which this check skips.
                            if (centerItemPosition !in imageList.indices) return
                            showCaption(centerItemPosition)
                        }
                    }
                }
            },
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = SlideshowActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        intent.extras?.apply {
            // A missing list falls back to an empty one, so the recycler shows no pages and the
            // caption stays hidden.
            imageList = getParcelableArrayList(slideShowImageListKey) ?: arrayListOf()
            title = getString(titleKey)
            description = getString(descriptionKey)
        }
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the binding so the view hierarchy is not held after destruction.
        _binding = null
    }

    companion object {
        private const val slideShowImageListKey = "slideShowImageListKey"
        private const val titleKey = "titleKey"
        private const val descriptionKey = "descriptionKey"

        /**
         * Create intent to start this activity
         * @param context The context
         * @param imageList The list of image to display
         * @param title The title
         * @param description The description
         * @return The intent
         */
        fun createIntent(
            context: Context,
            imageList: List<SlideShowImage>,
            title: String?,
            description: String?,
        ): Intent {
            val intent = Intent(context, SlideShowActivity::class.java).apply {
                // Copied into an ArrayList because putParcelableArrayListExtra only accepts that
                // type.
                putParcelableArrayListExtra(slideShowImageListKey, ArrayList(imageList))
                putExtra(titleKey, title)
                putExtra(descriptionKey, description)
            }
            return intent
        }
    }
}
