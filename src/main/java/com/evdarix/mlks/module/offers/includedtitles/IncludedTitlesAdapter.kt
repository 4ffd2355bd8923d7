/*
 * Shows a subscription term's name as a header row followed by one cell per version. Each cell
 * shows the version's name and a cover image taken from that version's earliest-dated issue in the
 * Realm store. Position 0 is always the header and version rows sit at adapter position minus one,
 * so getItemCount, getItemViewType and onBindViewHolder all rely on the same offset. Assigning
 * versions does not by itself refresh the list.
 */
package com.evdarix.mlks.module.offers.includedtitles

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.evdarix.lib.mlkc.model.KCIssue
import com.evdarix.lib.mlkc.model.KCTerm
import com.evdarix.lib.mlkc.model.KCVersion
import com.evdarix.lib.mlkc.utilities.Utils
import com.evdarix.mlks.R

class IncludedTitlesAdapter(val kcTerm: KCTerm) : RecyclerView.Adapter<IncludedTitlesAdapter.SubscriptionViewHolder>() {
    var versions = listOf<KCVersion>()

    /**
     * Example: with three versions, positions 1 to 3 bind versions[0] to versions[2]. Position 0
     * binds the term name, or an empty string when the name is null.
     */
    override fun onBindViewHolder(holder: SubscriptionViewHolder, position: Int) {
        if (position == 0)
            holder.bindHeaderTitle(kcTerm.name ?: "")
        else
            holder.bindView(versions[position - 1])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubscriptionViewHolder {
        // The layout follows getItemViewType: TYPE_ITEM gets the title cell, and every other type
        // gets the header layout.
        val view = LayoutInflater.from(parent.context).inflate(
            if (viewType == TYPE_ITEM) R.layout.item_offer_included_titles else R.layout.item_offer_included_header,
            parent, false
        )

        return SubscriptionViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The extra row is the header, so an empty versions list still shows one header row.
        return versions.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) TYPE_TITLE else TYPE_ITEM
    }

    class SubscriptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindHeaderTitle(subscriptionName: String) {
            itemView.findViewById<TextView>(R.id.subscription_title).text = subscriptionName
        }

        fun bindView(kcVersion: KCVersion) {
            itemView.findViewById<ImageView>(R.id.imageCover).also {
                // Finds the issues whose parent version has this version's objectId and sorts them
                // by date in ascending order. The first one supplies the cover. When no issue
                // matches, no load starts and the image view is left as it is.
                Utils.getRealmInstance().where(KCIssue::class.java).equalTo("parentVersion.objectId", kcVersion.objectId).sort("date").findFirst()
                    ?.let { issue ->
                        Glide.with(it).load(KCIssue.cover(issue)).into(it)
                    }
            }
            itemView.findViewById<TextView>(R.id.versionTitle).also {
                it.text = kcVersion.name
            }
        }
    }

    companion object {
        /**
         * Only TYPE_ITEM is tested in onCreateViewHolder, so any other value gets the header
         * layout.
         */
        const val TYPE_ITEM = 1
        const val TYPE_TITLE = 0
    }
}
