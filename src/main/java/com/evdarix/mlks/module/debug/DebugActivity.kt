/*
 * Debug screen that hosts a navigation graph and ties its controller to the action bar, so that
 * titles and the up arrow follow the current destination. onSupportNavigateUp hands up-navigation
 * to the nav controller first and falls back to the activity's default.
 */
package com.evdarix.mlks.module.debug

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController

import com.evdarix.mlks.R
import com.evdarix.mlks.databinding.ActivityDebugBinding

public class DebugActivity : AppCompatActivity() {

    private lateinit var appBarConfiguration: AppBarConfiguration

    private lateinit var binding: ActivityDebugBinding
    private lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityDebugBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val navHostFragment = supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment_content_debug) as NavHostFragment
        navController = navHostFragment.navController
        val navGraph = navController.graph
        // Only the graph's start destination counts as top level, and there is no drawer. When up
        // cannot be handled, the fallback returns false.
        appBarConfiguration = AppBarConfiguration.Builder(navGraph).setOpenableLayout(null)
            .setFallbackOnNavigateUpListener { false }.build()
        setupActionBarWithNavController(navController, appBarConfiguration)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Uses the activity's default up handling when the controller cannot navigate up.
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }
}
