/*
 * Looks up the text, picture and banner views of one feed article row and applies the configured
 * feed typefaces once, when the holder is created.
 */
package com.evdarix.mlks.module.feed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evdarix.mlks.R
import com.evdarix.mlks.config.KSConfiguration

class FeedArticleViewHolder(
    configuration: KSConfiguration,
    view: View
) : RecyclerView.ViewHolder(view) {

    val textApp: TextView = view.findViewById(R.id.app)
    val textTitle: TextView = view.findViewById(R.id.title)
    /**
     * Both descriptions are nullable, so a layout without them yields null; the adapter reaches
     * them only through safe calls.
     */
    val textDescription1 = view.findViewById<TextView?>(R.id.description1)
    val textDescription2 = view.findViewById<TextView?>(R.id.description2)
    val picture: ImageView = view.findViewById(R.id.picture)
    val banner: View = view.findViewById(R.id.banner)

    init {
        // Each typeface is applied only when the configuration returns one, so otherwise the
        // layout's own typeface stays; the light typeface is used for both descriptions.
        if (configuration.rssRegularTypeface(view.context) != null) {
            textApp.typeface = configuration.rssRegularTypeface(view.context)
        }
        if (configuration.rssTitleTypeface(view.context) != null) {
            textTitle.typeface = configuration.rssTitleTypeface(view.context)
        }
        if (configuration.rssLightTypeface(view.context) != null) {
            textDescription1?.typeface = configuration.rssLightTypeface(view.context)
        }
        if (configuration.rssLightTypeface(view.context) != null) {
            textDescription2?.typeface = configuration.rssLightTypeface(view.context)
        }
    }

}
