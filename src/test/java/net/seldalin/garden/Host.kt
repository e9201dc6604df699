package net.seldalin.garden

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.yandex.metrica.MetricaService
import okhttp3.HttpUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.time.Duration

/**
 * Makes Robolectric answer the SDKs as a store-installed phone with no way to reach their services would:
 * Play's advertising-id service cannot be bound, AppMetrica's own service runs in-process.
 * Used by the tests and by the start (StartApp).
 */
object Host {
    fun prepare() {
        val app = RuntimeEnvironment.getApplication()
        val shadowApp = shadowOf(app)
        shadowApp.declareActionUnbindable("com.google.android.gms.ads.identifier.service.START")
        val intent = Intent("com.yandex.metrica.IMetricaService")
            .setPackage(app.packageName)
            .setData(Uri.parse("metrica://" + app.packageName))
        val binder = Robolectric.buildService(MetricaService::class.java, intent).create().get().onBind(intent)
        shadowApp.setComponentNameAndServiceForBindService(ComponentName(app, MetricaService::class.java), binder)
        shadowOf(app.packageManager)
            .setInstallSourceInfo(app.packageName, "com.android.vending", "com.android.vending")
    }

    /** A local server on the port of the app's base-URL setting. */
    fun statusServer(): MockWebServer {
        val url = HttpUrl.get(RuntimeEnvironment.getApplication().getString(R.string.base_url))
        return MockWebServer().apply { start(InetAddress.getByName(url.host()), url.port()) }
    }

    /** The status server's answer with no media sources. */
    fun status(source: String, allowed: Boolean): MockResponse =
        MockResponse().setBody("""{"source":"$source","allowed":$allowed,"media_sources":[]}""")

    /** Idles the main looper while the SDKs and OkHttp work on their own threads, until done() or 20 s. */
    fun await(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (done()) return true
            Thread.sleep(10)
        }
        return false
    }
}
