/*
 * Lists subscription terms, one row each, showing the term's name, the localized price of its
 * product and a subscribe button. A row also shows an included-titles link when the term covers at
 * least two versions. Both clickable views report through the same clicker LiveData as a (view,
 * term) pair, so the observer tells the two actions apart by the view. versionsByKCTerm is keyed
 * by the term's mid.
 */
package com.evdarix.mlks.module.offers.recycler

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView

import com.evdarix.lib.mlkc.model.KCTerm
import com.evdarix.lib.mlkc.model.KCVersion
import com.evdarix.mlks.R

class SubscriptionsAdapter(
    var clicker: MutableLiveData<Pair<View, KCTerm>>,
    val versionsByKCTerm: HashMap<String, ArrayList<KCVersion>>
) : RecyclerView.Adapter<SubscriptionsAdapter.SubscriptionViewHolder>() {
    /**
     * Assigning terms does not by itself refresh the list.
     */
    var terms = listOf<KCTerm>()

    override fun onBindViewHolder(holder: SubscriptionViewHolder, position: Int) {
        holder.bindView(terms[position], versionsByKCTerm, clicker)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubscriptionViewHolder {
        return SubscriptionViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_offer_subsription, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return terms.size
    }

    class SubscriptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindView(
            kcTerm: KCTerm,
            versionsByKCTerm: HashMap<String, ArrayList<KCVersion>>,
            clicker: MutableLiveData<Pair<View, KCTerm>>
        ) {
            itemView.findViewById<TextView>(R.id.subscription_title).also {
                it.text = kcTerm.name
            }
            itemView.findViewById<TextView>(R.id.subscription_price).also {
                // When getProduct gives no product, the text is set to null and the price shows as
                // empty.
                it.text = KCTerm.getProduct(kcTerm)?.localizedPrice
            }
            // The link becomes visible only when the map holds a list for this term's mid with two
            // or more versions. For example, three versions make it visible, while one version or
            // no entry makes it GONE. Visibility is set on every bind, so recycled rows do not
            // keep an earlier state.
            itemView.findViewById<View>(R.id.subscription_included_titles).also { view ->
                if (versionsByKCTerm[kcTerm.mid] != null && versionsByKCTerm[kcTerm.mid]!!.size >= 2) {
                    view.visibility = View.VISIBLE
                    view.setOnClickListener { onIncludedTitlesClick(clicker, kcTerm, it) }
                } else {
                    view.visibility = View.GONE
                }
            }

            itemView.findViewById<View>(R.id.subscription_subscribe_button).setOnClickListener {
                onSubscribeClick(clicker, kcTerm, it)
            }
        }

        companion object {
            /**
             * postValue delivers the pair later on the main thread. If several values are posted
             * before delivery, only the last one reaches observers.
             */
            private fun onIncludedTitlesClick(clicker: MutableLiveData<Pair<View, KCTerm>>, kcTerm: KCTerm, view: View) {
                clicker.postValue(
                    Pair(view, kcTerm)
                )
            }

            /**
             * Posts the same pair shape as onIncludedTitlesClick; only the view in the pair tells
             * the subscribe action apart.
             */
            private fun onSubscribeClick(clicker: MutableLiveData<Pair<View, KCTerm>>, kcTerm: KCTerm, view: View) {
                clicker.postValue(
                    Pair(view, kcTerm)
                )
            }
        }
    }
}
