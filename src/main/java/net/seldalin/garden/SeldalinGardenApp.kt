/*
 * Sets up the process-wide services once at start: AppMetrica with its key, the Facebook SDK, and
 * one Retrofit client on the base URL whose Gson-backed MainAPI and LogsAPI proxies activities
 * reach through app(). AppsFlyer is not started here; connectToApps starts it later from an
 * activity, with the caller's conversion listener. The two extension functions give any Activity
 * the typed application and the default SharedPreferences.
 */
package net.seldalin.garden

import android.app.Activity
import android.app.Application
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.facebook.FacebookSdk
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import net.seldalin.garden.retrofit.LogsAPI
import net.seldalin.garden.retrofit.MainAPI
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class SeldalinGardenApp : Application() {
    /**
     * Both are set in onCreate, which runs before any activity; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mainApi: MainAPI
    lateinit var logsApi: LogsAPI

    override fun onCreate() {
        super.onCreate()
        YandexMetrica.activate(this, YandexMetricaConfig.newConfigBuilder(getString(R.string.appmetrica_api_key)).build())
        // Reads the app id and client token from the manifest's meta-data.
        @Suppress("DEPRECATION")
        FacebookSdk.sdkInitialize(this)
        // Both APIs share this instance, so they share the base URL and the Gson converter;
        // Retrofit refuses a base URL whose path does not end in a slash.
        val retrofit = Retrofit.Builder()
            .baseUrl(getString(R.string.base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        mainApi = retrofit.create(MainAPI::class.java)
        logsApi = retrofit.create(LogsAPI::class.java)
    }

    fun connectToApps(listener: AppsFlyerConversionListener, activity: Activity) {
        // init registers the listener under the dev key and start then begins the session for the
        // activity, so init has to come first.
        AppsFlyerLib.getInstance().init(getString(R.string.appsflyer_dev_key), listener, this)
        AppsFlyerLib.getInstance().start(activity)
    }
}

/**
 * The cast throws ClassCastException if the manifest names another Application class.
 */
fun Activity.app() = application as SeldalinGardenApp

fun Activity.prefs(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
