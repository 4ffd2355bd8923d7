/*
 * Shows scrollable tabs whose labels are TextViews built here and colored from the app
 * configuration. The constructor registers the view as its own selection listener and reads the
 * selected and unselected colors. newTab builds each label and records it in a map keyed by tab.
 * onTabSelected walks that map to color the chosen tab, then copies every tab's text into its
 * label. destroy unregisters the listener and empties the map.
 */
package com.evdarix.mlks.module.kiosk

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayout.Tab
import com.evdarix.mlks.core.KSApplication
import com.evdarix.mlks.utils.Utils

/**
 * TabLayout whose tabs use custom TextViews, colored from the app configuration.
 */
class CustomTabLayout : TabLayout, TabLayout.OnTabSelectedListener {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        addOnTabSelectedListener(this)
        tabMode = TabLayout.MODE_SCROLLABLE
        tabGravity = TabLayout.GRAVITY_FILL
        // Colors and layout params are applied only for a KSApplication context; any other context
        // leaves both text colors white.
        if (context.applicationContext is KSApplication) {
            val appConfiguration = (context.applicationContext as KSApplication).appConfiguration
            setSelectedTabIndicatorColor(appConfiguration.themeMainTintColor(context))
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            selectedTextColor = appConfiguration.themeMainTintColor(context)
            unselectedTextColor = appConfiguration.themeMainTextColor()
            setTabTextColors(unselectedTextColor, selectedTextColor)
        }
    }

    private var selectedTextColor: Int = Color.WHITE
    private var unselectedTextColor: Int = Color.WHITE
    private val tabViews = mutableMapOf<Tab, TextView?>()

    fun destroy() {
        removeOnTabSelectedListener(this)
        tabViews.clear()
    }

    override fun newTab(): Tab {
        val tab = super.newTab()
        val view = TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            if (context.applicationContext is KSApplication) {
                val titleWithUpperCase = (context.applicationContext as KSApplication).appConfiguration.titlePagerFragmentLowerCaseTab()
                // Caps are turned off when the configuration returns true.
                isAllCaps = !titleWithUpperCase
            }
            // The text is read once here; later changes to tab.text reach the label only through
            // the copy made in onTabSelected.
            text = tab.text
            setTextColor(unselectedTextColor)
            alpha = 0.8f
            gravity = Gravity.CENTER_HORIZONTAL
            if (Utils.isLargeScreen(context)) {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            } else {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
            }
        }
        tab.customView = view
        // Recording the label here is what lets onTabSelected recolor it later; a tab not built
        // through this method is never in the map.
        tabViews[tab] = view
        return tab
    }

    override fun onTabReselected(tab: Tab) {}

    override fun onTabUnselected(tab: Tab) {}

    override fun onTabSelected(selectedTab: Tab) {
        for (entry in tabViews) {
            val tab = entry.key
            val textView = entry.value
            if (tab == selectedTab) {
                textView?.setTextColor(selectedTextColor)
            } else {
                textView?.setTextColor(unselectedTextColor)
            }
        }
        val tabCount = tabCount
        // The null check skips any index with no tab, including tabCount at the end of this
        // inclusive range.
        for (i in 0..tabCount) {
            val tab = getTabAt(i)
            if (tab != null) {
                val tabTextView = tab.customView as? TextView
                tabTextView?.text = tab.text
            }
        }
    }
}
