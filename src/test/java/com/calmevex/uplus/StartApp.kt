/*
 * Builds LaunchActivity from a launcher intent against the shared server and advances the main
 * looper until the splash starts another activity. That activity is built from its intent, and the
 * texts of its visible views are printed depth first. It asserts nothing and fails only if no
 * screen is started within waitFor's default ten seconds.
 */
package com.calmevex.uplus

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.calmevex.uplus.ui.start.LaunchActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The README's start: runs the app under Robolectric against the server stand-in, starting
 * LaunchActivity as the launcher does, and prints the screen in front with its texts.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = useServer()
        println("API server stand-in on 127.0.0.1:${server.port}")
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.calmevex.uplus", LaunchActivity::class.java.name)
        val splash = Robolectric.buildActivity(LaunchActivity::class.java, launcher).setup().get()
        waitFor("the splash to move on") {
            // Each pass moves the looper's clock by 2 s so the splash's delay can elapse, while
            // waitFor's real-time loop gives the network threads time to answer.
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
            // nextStartedActivity consumes the intent, so the block runs once, and the non-null
            // result ends the wait.
            shadowOf(splash).nextStartedActivity?.also { next ->
                val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<android.app.Activity>, next).setup().get()
                println("In front: ${screen.javaClass.simpleName}")
                texts(screen.window.decorView).forEach { println("  $it") }
            } != null
        }
    }

    private fun texts(view: View): List<String> = when {
        // A hidden or gone view drops its whole subtree.
        view.visibility != View.VISIBLE -> emptyList()
        // A TextView with empty text falls back to its hint; when both are empty, the filter drops
        // it.
        view is TextView -> listOf(view.text.toString().ifEmpty { view.hint?.toString() ?: "" }).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
