package com.evdarix.mlks.core.utilities

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

/**
 * Utility class to handle notification permissions for Android 13 (Tiramisu) and above.
 */
class NotificationPermissionUtils {

    companion object {
        /**
         * This holds the last activity passed to requestPermission. Reading it before any call
         * throws UninitializedPropertyAccessException.
         */
        lateinit var activity: AppCompatActivity

        /**
         * Requests notification permission if it's not already granted.
         * This method only needs to be called on Android 13 (Tiramisu) and above.
         * It registers an ActivityResultLauncher to handle the permission request result.
         *
         * @param activity The AppCompatActivity that will handle the permission result.
         */
        @RequiresApi(Build.VERSION_CODES.TIRAMISU)
        fun requestPermission(activity: AppCompatActivity) {
            // The activity must be stored first, because createPermissionLauncher reads this
            // property.
            this.activity = activity
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
                // A new launcher is registered on every call that finds the permission missing.
                // AndroidX registerForActivityResult throws once the activity is STARTED, so call
                // this from onCreate.
                createPermissionLauncher().launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        /**
         * Creates and returns an ActivityResultLauncher for the POST_NOTIFICATIONS permission.
         * The permission result is not handled.
         *
         * @return ActivityResultLauncher<String> for the permission request.
         */
        fun createPermissionLauncher(): ActivityResultLauncher<String> = activity.registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        }
    }

}
