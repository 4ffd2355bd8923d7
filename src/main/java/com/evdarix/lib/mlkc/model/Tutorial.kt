package com.evdarix.lib.mlkc.model

import android.view.View
import androidx.annotation.LayoutRes

/**
 * A tutorial page: the layoutId to inflate and the onInit method that can process the view
 * to show the relevant data or listen to events from this layout
 *
 * @param layoutId The layout id to inflate as a tutorial
 * @param onInit The onInit method that can be used to process the view
 */
class Tutorial(@LayoutRes val layoutId: Int, val onInit: (View) -> Unit)
