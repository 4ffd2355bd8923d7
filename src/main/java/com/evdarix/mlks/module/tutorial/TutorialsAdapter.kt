/*
 * Shows a list of Tutorial pages in a RecyclerView, such as a ViewPager2. Each page's layout id is
 * used as its view type, so each page gets its own inflated layout. That view is then handed to
 * the page's onInit callback, which fills in its text and images.
 */
package com.evdarix.mlks.module.tutorial

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evdarix.lib.mlkc.model.Tutorial

class TutorialsAdapter(
    private val tutorialScreen: List<Tutorial>,
) : RecyclerView.Adapter<TutorialsAdapter.TutorialViewHolder>() {

    class TutorialViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        fun getView(): View = rootView
    }

    override fun getItemViewType(position: Int): Int {
        super.getItemViewType(position)
        // The layout resource id doubles as the view type
        return tutorialScreen[position].layoutId
    }

    override fun onBindViewHolder(holder: TutorialViewHolder, position: Int) {
        val tutorial = tutorialScreen[position]
        // The callback runs on every bind, so it sets the text, images and listeners of a recycled
        // view again each time.
        tutorial.onInit(holder.itemView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TutorialViewHolder {
        // The view type is the page's layout id, so this inflates that page's layout. It is not
        // attached to the parent, because RecyclerView adds it itself.
        val view: View = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return TutorialViewHolder(view)
    }

    override fun getItemCount(): Int {
        return tutorialScreen.size
    }
}
