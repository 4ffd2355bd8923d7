/*
 * Binds a list of marketing items, one row each, filling a title, a subtitle and an image from the
 * item's fields. The list is read as given, so the row count and the bound rows follow its current
 * contents.
 */
package com.evdarix.mlks.module.offers.recycler

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evdarix.mlks.R
import com.evdarix.mlks.models.KSOffersMarketingItem

class MarketingOffersAdapter(
    val items: ArrayList<KSOffersMarketingItem>
) : RecyclerView.Adapter<MarketingOffersAdapter.MarketingOfferViewHolder>() {

    override fun onBindViewHolder(holder: MarketingOfferViewHolder, position: Int) {
        // The position indexes items directly, one row per item with no header offset.
        items[position].also { holder.bindView(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MarketingOfferViewHolder {
        return MarketingOfferViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_marketing_offer, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class MarketingOfferViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindView(item: KSOffersMarketingItem) {
            this.itemView.findViewById<TextView>(R.id.item_marketing_offer_title).setText(item.titleText)
            this.itemView.findViewById<TextView>(R.id.item_marketing_offer_subtitle).setText(item.subTitleText)
            // imageRes is passed to setImageResource, so it must be a drawable resource id.
            this.itemView.findViewById<ImageView>(R.id.item_marketing_offer_image).setImageResource(item.imageRes)
        }
    }
}
