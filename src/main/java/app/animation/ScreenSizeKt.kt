package app.animation

import android.content.Context
import android.content.res.Configuration

/** Check if screen is tablet or phone.*/
fun Context.isTablet(): Boolean {
    // LARGE and XLARGE size buckets both count as tablet.
    return (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
            Configuration.SCREENLAYOUT_SIZE_LARGE
}
