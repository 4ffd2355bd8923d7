package com.evdarix.app

import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import org.robolectric.RuntimeEnvironment
import com.evdarix.kioskserver.KioskServer
import com.evdarix.lib.mlkc.operations.base.KCBaseOperation
import com.evdarix.lib.mlkc.operations.standard.KCSendAnalyticsStatsOperation
import com.evdarix.mlks.R
import com.evdarix.mlks.core.KSApplication
import com.evdarix.mlks.module.kiosk.KSKioskFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tornerix.androidsdk.aggregator.AggregatorCore
import com.tornerix.androidsdk.aggregator.KruxEventAggregator
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Starts the program in its host: the server stand-in up, the launcher activity from the launcher intent. */
fun launch(intent: Intent? = null): ActivityController<AppActivity> {
    val application = RuntimeEnvironment.getApplication()
    val launcher = intent ?: application.packageManager.getLaunchIntentForPackage(application.packageName)!!
    return started(Robolectric.buildActivity(AppActivity::class.java, launcher))
}

/** Sets the activity up; WithKioskServer closes it after the test, so no window outlives its test. */
fun started(controller: ActivityController<AppActivity>): ActivityController<AppActivity> {
    WithKioskServer.controllers += controller
    controller.setup()
    shadowOf(Looper.getMainLooper()).idle()
    return controller
}

/** Runs the main looper until the condition holds (the kiosk core works on its own threads). */
fun awaitUntil(what: String, timeoutMillis: Long = 60_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** The texts shown in a view tree, in order. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The server stand-in for a test class, its address in kiosk.server.url before the application is built. */
open class WithKioskServer {
    @After
    fun closeActivities() {
        controllers.filterNot { it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        controllers.clear()
        // the stop sends the stats: their reply comes back on the main thread, which runs no more after the test
        awaitUntil("the stats sent at close") { KCBaseOperation.getPendingOperations(KCSendAnalyticsStatsOperation::class.java).isEmpty() }
        KruxEventAggregator.close() // sends what the activities tracked while the server is up
    }

    companion object {
        lateinit var server: KioskServer
        val controllers = mutableListOf<ActivityController<AppActivity>>()

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = KioskServer().start()
            System.setProperty("kiosk.server.url", server.baseUrl)
            System.setProperty(AggregatorCore.CONFIG_URL_PROPERTY, server.krux.configUrl())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
            System.clearProperty("kiosk.server.url")
            System.clearProperty(AggregatorCore.CONFIG_URL_PROPERTY)
        }
    }
}

/** The stand-in then holds the releases' content back until the latch returned is counted down (20 s at most). */
fun KioskServer.holdReleases(): CountDownLatch = CountDownLatch(1).also { held ->
    http.removeContext("/releases/")
    http.createContext("/releases/") { held.await(20, TimeUnit.SECONDS); core.serveRelease(it); it.close() }
}

/**
 * The program's first screen: `mvn -q -o test -Dtest=ProgramStartTest` writes target/program-start.png and prints the
 * texts on screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProgramStartTest : WithKioskServer() {

    @Test
    fun showsTheHome() {
        val activity = launch().get()
        val application = activity.application as KSApplication
        assertNotNull(application.mKC)
        assertNotNull(application.dependencies.refreshRepository)
        val notifications = application.getSystemService(NotificationManager::class.java)
        assertNotNull(notifications.getNotificationChannel(application.getString(R.string.default_notification_channel_id)))
        val shortcut = application.getSystemService(ShortcutManager::class.java).dynamicShortcuts.single()
        assertEquals("EXTRA_SHORTCUT_MY_EDITIONS", shortcut.intent!!.getStringExtra("EXTRA_SHORTCUT_SCREEN"))
        val permissions = shadowOf(activity).nextStartedActivity.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")
        assertEquals(listOf("android.permission.POST_NOTIFICATIONS"), permissions!!.toList())
        assertTrue(activity.supportFragmentManager.findFragmentByTag("ROOT_FRAGMENT_TAG") is KSKioskFragment)
        assertNotNull(activity.findViewById<Toolbar>(R.id.toolbar).logo)
        val bottom = activity.findViewById<BottomNavigationView>(R.id.home_bottom_navigation_menu).menu
        assertEquals(listOf("Kiosk", "My editions"), (0 until bottom.size()).map { bottom.getItem(it).title.toString() })
        val drawer = activity.findViewById<NavigationView>(R.id.nav_view_left).menu
        assertTrue((0 until drawer.size()).map { drawer.getItem(it).title.toString() }.containsAll(listOf("Settings", "About")))
        val root = activity.window.decorView
        println("first start: " + texts(root))
        activity.onBackPressed() // leaves the tutorial for the home
        awaitUntil("the catalogue on screen") { root.requestLayout(); shadowOf(Looper.getMainLooper()).idle(); "Morning Courier" in texts(root) }
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/program-start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: " + texts(root))
        KruxEventAggregator.close()
        assertEquals("CRX_Journal_Android_Homepage", server.krux.requests.first { it.endpoint == "pixel" }.parameters["page"])
        println("bottom menu: " + (0 until bottom.size()).map { bottom.getItem(it).title })
        println("drawer: " + (0 until drawer.size()).map { drawer.getItem(it).title })
    }
}
