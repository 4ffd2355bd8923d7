/*
 * Shows a debug screen with a navigation drawer of class names and a WebView that renders HTML,
 * both supplied by the view model's LiveData. Picking a drawer item passes it to the view model
 * and closes the drawer. The page's script calls back through a JavaScript bridge to change the
 * sort column or direction, which also goes through the view model. All view access relies on the
 * binding, which exists only between onCreateView and onDestroyView.
 */
package com.evdarix.mlks.module.debug.dbviewer

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.google.android.material.navigation.NavigationView
import com.evdarix.mlks.R
import com.evdarix.mlks.databinding.FragmentDatabaseViewerBinding
import org.json.JSONObject

class DataBaseViewerFragment : Fragment(),
    NavigationView.OnNavigationItemSelectedListener {

    private val viewModel: DataBaseViewModel by viewModels()

    private var _binding: FragmentDatabaseViewerBinding? = null

    // Only valid between onCreateView and onDestroyView
    private val binding get() = _binding!!

    /**
     * Only closes the drawer if it is open; it returns nothing, so callers cannot tell whether the
     * press was handled.
     */
    fun onBackPressed() {
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentDatabaseViewerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, any access to binding throws until the next onCreateView.
        _binding = null
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        viewModel.onItemSelected(item)
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            toolbar.setBackgroundColor(Color.LTGRAY)
            toolbar.setTitleTextColor(Color.BLACK)
            // The toggle ties the toolbar's drawer icon to the drawer, and syncState sets the icon
            // to the drawer's current state.
            val drawerToggle = ActionBarDrawerToggle(
                requireActivity(),
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open_kcdebug,
                R.string.navigation_drawer_close_kcdebug
            )
            drawerLayout.addDrawerListener(drawerToggle)
            drawerToggle.syncState()
            navView.setNavigationItemSelectedListener(this@DataBaseViewerFragment)
        }
        observeViewModel()
        // Without JavaScript the page's script could not reach the bridge, which it sees as a
        // global named ml_web_bridge.
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.addJavascriptInterface(
            BridgeJavascriptInterface(),
            "ml_web_bridge"
        )
        binding.drawerLayout.openDrawer(GravityCompat.START)
    }

    private fun observeViewModel() {
        // Observing with viewLifecycleOwner stops delivery after onDestroyView, so these callbacks
        // never touch a null binding.
        viewModel.allDBClassesNames.observe(viewLifecycleOwner) {
            addClassesToMenu(it)
        }
        viewModel.dataToShow.observe(viewLifecycleOwner) {
            loadDataToWebView(it)
        }
    }

    private fun addClassesToMenu(classes: List<String>) {
        with(binding) {
            classes.forEach {
                // Items are appended without clearing, so a second emission adds its names after
                // those already present.
                navView.menu.add(it)
            }
        }
    }

    private fun loadDataToWebView(data: String?) {
        binding.webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null)
    }

    inner class BridgeJavascriptInterface {
        // Called from the page's script; a "sort" event toggles or sets the sort column
        @JavascriptInterface
        fun trigger(event: String?, params: String?) {
            // Events other than "sort" are ignored.
            when (event) {
                "sort" -> try {
                    val paramName = JSONObject(params).getString("name")
                    // Passing !mSortDescending as the first argument shows that it is the
                    // descending flag. Example: a click on "age" while sorting by "id" sets (true,
                    // "age"), and a second click on "age" sets (false, "age").
                    if (viewModel.mSortEntityAttributeName == null || paramName != viewModel.mSortEntityAttributeName)
                        viewModel.updateSortParams(true, paramName)
                    else viewModel.updateSortParams(
                        !viewModel.mSortDescending,
                        viewModel.mSortEntityAttributeName
                    )
                } catch (e: Throwable) {
                    // A null or malformed params string, or one missing "name", resets sorting to
                    // (false, null).
                    e.printStackTrace()
                    viewModel.updateSortParams(false, null)
                }
            }
        }
    }
}
