/*
 * Picks the first screen: a WebView that loads a stored link at once or, when none is stored yet,
 * waits for getLeaderboardData and then loads the link it left or hands over to
 * SeldalinGardenActivity. leaderboardUrl() is read both before and inside the callback, so a link
 * stored by that call is picked up the second time.
 */
package net.seldalin.garden

import android.content.Intent
import android.os.Bundle
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import net.seldalin.garden.databinding.ActivityLeaderboardBinding

/** The launcher: shows the leaderboard link, or the garden when the status does not allow one. */
class LeaderboardActivity : AppCompatActivity() {
    private lateinit var binding: ActivityLeaderboardBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_leaderboard)
        // JavaScript is turned on before any loadUrl, and with a WebViewClient set, links the page
        // follows open inside this WebView.
        binding.webView.webViewClient = WebViewClient()
        binding.webView.settings.javaScriptEnabled = true
        val savedUrl = leaderboardUrl()
        if (savedUrl != null) {
            binding.webView.loadUrl(savedUrl)
            return
        }
        getLeaderboardData {
            // The callback can come from a network thread, so loading the page, starting the
            // activity and finishing all run on the UI thread.
            runOnUiThread {
                val url = leaderboardUrl()
                if (url != null) {
                    binding.webView.loadUrl(url)
                } else {
                    // finish() takes the launcher off the back stack, so Back from the garden does
                    // not return to an empty WebView.
                    startActivity(Intent(this, SeldalinGardenActivity::class.java))
                    finish()
                }
            }
        }
    }
}
