/*
 * Shows a fixed list of slideshow images as list pages. onCreateViewHolder builds a bare full-size
 * ImageView for each holder, and onBindViewHolder sets that view's content description from the
 * image's caption and hands its url to Glide.
 */
package adapters

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import co.belrovel.onereader.data.product.SlideShowImage
import com.bumptech.glide.Glide

/**
 * The slideshow's pages: each image fills the list, loaded by Glide from its url (a path or URL).
 */
class ImageSlideAdapter(private val images: List<SlideShowImage>) :
    RecyclerView.Adapter<ImageSlideAdapter.ImageViewHolder>() {

    class ImageViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder =
        ImageViewHolder(ImageView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            scaleType = ImageView.ScaleType.FIT_CENTER
            /**
             * Cleared when the view is created; each bind then sets the caption, so a reused view
             * never keeps an earlier image's description.
             */
            contentDescription = null
        })

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        val image = images[position]
        holder.imageView.contentDescription = image.caption
        // Glide.with(view) ties the request to that view, and into() on a reused ImageView
        // replaces any load still pending for it.
        Glide.with(holder.imageView).load(image.url).into(holder.imageView)
    }

    override fun getItemCount(): Int = images.size
}
