/*
 * Starts the launcher activity under Robolectric, then waits until it loads a URL into its WebView
 * or starts another activity, builds that one to read its score text, and prints what was found.
 */
package net.seldalin.garden

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start (see README): launches the manifest's launcher in Robolectric against the status server that the
 * base-URL setting names (stubs/status_server.py) and prints what shows. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        Host.prepare()
        val app = RuntimeEnvironment.getApplication()
        // The !! makes the test fail at once if the manifest declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        var shown: String? = null
        assertTrue("nothing shows", Host.await {
            val url = shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl
            // peekNextStartedActivity leaves the intent queued, so repeated checks see the same
            // one.
            val next: Intent? = shadowOf(activity).peekNextStartedActivity()
            if (url != null) shown = "Leaderboard shows $url"
            if (next != null) {
                val garden = Robolectric.buildActivity(SeldalinGardenActivity::class.java, next).setup().get()
                shown = "Garden shows, score " + garden.requireViewById<TextView>(R.id.tvScoreCount).text
            }
            // When both happen, the garden result overwrites the leaderboard one, since it is set
            // second.
            shown != null
        })
        println(shown)
    }
}
