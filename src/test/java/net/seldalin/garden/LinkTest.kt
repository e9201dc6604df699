/*
 * Drives SeldalinGardenActivity's link steps one at a time against the local server: loading the
 * status, reading a deferred deep link, matching AppsFlyer conversion data to a media source,
 * building the stored link, and posting install logs. The SDK entry points are replaced by Mockito
 * static mocks only inside use blocks, so later calls reach the real classes again. Every step
 * that logs is checked through loggedEntry, which takes the next request the server recorded and
 * parses its body as an AppLog.
 */
package net.seldalin.garden

import android.net.Uri
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.facebook.applinks.AppLinkData
import com.google.gson.Gson
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentCaptor
import org.mockito.ArgumentMatchers.any
import org.mockito.ArgumentMatchers.eq
import org.mockito.Mockito.mock
import org.mockito.Mockito.mockStatic
import org.mockito.Mockito.verify
import org.mockito.Mockito.`when`
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

/** The status, the deep link, the attribution, the link and the install log. Mockito hands in only what the SDKs' servers would: the deferred deep link and the conversion data. */
@RunWith(RobolectricTestRunner::class)
class LinkTest {
    private lateinit var server: MockWebServer
    private lateinit var activity: SeldalinGardenActivity

    @Before
    fun setUp() {
        Host.prepare()
        server = Host.statusServer()
        activity = Robolectric.buildActivity(SeldalinGardenActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = server.shutdown()

    private fun loggedEntry(): Entities.AppLog {
        // takeRequest returns null after 10 seconds, and the !! turns that null into a test
        // failure.
        val request = server.takeRequest(10, TimeUnit.SECONDS)!!
        assertEquals("/install_logs/create", request.path)
        return Gson().fromJson(request.body.readUtf8(), Entities.AppLog::class.java)
    }

    @Test
    fun loadStatusSavesTheStatusAndHandsOnTheMediaSources() {
        // No status is stored before the first load.
        assertNull(activity.getStatus())
        server.enqueue(MockResponse().setBody(STATUS))
        var sources: List<Entities.SourceOfMedia>? = null
        activity.loadStatus { sources = it }
        assertTrue(Host.await { sources != null })
        assertEquals("/checker?token=YOUR_API_TOKEN", server.takeRequest().path)
        assertEquals(StatusInfo("google", true), activity.getStatus())
        assertEquals(Gson().fromJson(STATUS, Entities.Status::class.java).media_sources, sources)

        // A dropped connection still calls back, with an empty list, so a caller waiting on the
        // sources is not left hanging.
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
        sources = null
        activity.loadStatus { sources = it }
        assertTrue(Host.await { sources != null })
        assertEquals(emptyList<Entities.SourceOfMedia>(), sources)
    }

    @Test
    fun deepLinkGivesKeyAndSubsFromItsQueryAndIsLogged() {
        // The query carries only key, sub1 and sub3; the expected result shows sub2 falling back
        // to NoSub2 and the source set to fb.
        val link = "https://garden.example/open?key=K&sub1=S1&sub3=S3"
        val appLinkData = mock(AppLinkData::class.java)
        `when`(appLinkData.targetUri).thenReturn(Uri.parse(link))
        var result: ParseResult? = null
        mockStatic(AppLinkData::class.java).use {
            // The static mock answers at once by calling the completion handler, argument 1, with
            // the mocked link data, so requestDeepLink finishes inside the use block.
            it.`when`<Unit> { AppLinkData.fetchDeferredAppLinkData(any(), any()) }.thenAnswer { call ->
                call.getArgument<AppLinkData.CompletionHandler>(1).onDeferredAppLinkDataFetched(appLinkData)
            }
            activity.requestDeepLink { parsed -> result = parsed }
        }
        assertEquals(ParseResult("K", "S1", "NoSub2", "S3", "fb"), result)
        assertEquals(link, loggedEntry().data)
    }

    @Test
    fun attributionIsMatchedByMediaSourceAndCutIntoKeyAndSubs() {
        val appsFlyer = mock(AppsFlyerLib::class.java)
        val listener = ArgumentCaptor.forClass(AppsFlyerConversionListener::class.java)
        val results = mutableListOf<ParseResult?>()
        // Per the STATUS fields, campaign K1_S1 is split on the underscore: position 0 gives key
        // K1 and position 1 gives sub1 S1, the unsplit adset gives sub2 A, and the absent ad gives
        // none for sub3.
        val matched = mapOf("media_source" to "googleadwords_int", "campaign" to "K1_S1", "adset" to "A")
        mockStatic(AppsFlyerLib::class.java).use {
            it.`when`<AppsFlyerLib> { AppsFlyerLib.getInstance() }.thenReturn(appsFlyer)
            activity.requestAttribution(Gson().fromJson(STATUS, Entities.Status::class.java).media_sources) { parsed ->
                results += parsed
            }
            // The captured listener lets the test deliver conversion data directly, after the
            // static mock is closed.
            verify(appsFlyer).init(eq(activity.getString(R.string.appsflyer_dev_key)), listener.capture(), any())
            verify(appsFlyer).start(activity)
        }
        listener.value.onConversionDataSuccess(matched)
        // With no underscore, campaign K1 has no part at position 1, and the expected result shows
        // sub1 as none.
        val short = mapOf("media_source" to "googleadwords_int", "campaign" to "K1", "adset" to "A")
        listener.value.onConversionDataSuccess(short)
        // No media source matches unknown, so this result is null, and the failure callback below
        // also gives null.
        val unmatched = mapOf("media_source" to "unknown")
        listener.value.onConversionDataSuccess(unmatched)
        listener.value.onConversionDataFail("offline")
        assertEquals(
            listOf(ParseResult("K1", "S1", "A", "none", "google"), ParseResult("K1", "none", "A", "none", "google"), null, null),
            results
        )
        // The logs are compared as sets because they can arrive in any order; only three requests
        // are taken, one for each success call.
        assertEquals(
            setOf(Gson().toJson(matched), Gson().toJson(short), Gson().toJson(unmatched)),
            setOf(loggedEntry().data, loggedEntry().data, loggedEntry().data)
        )
    }

    @Test
    fun organicLinkTakesTheSourceKeysAndNotAllowedSavesNoLink() {
        // A refused status still calls back once but leaves no link stored.
        server.enqueue(Host.status("inapp", false))
        var calls = 0
        activity.getLeaderboardData { calls++ }
        assertTrue(Host.await { calls == 1 })
        assertNull(activity.leaderboardUrl())

        // With source inapp allowed and no attribution, the link takes the inapp campaign key and
        // sub1 organic_inapp.
        server.enqueue(Host.status("inapp", true))
        activity.getLeaderboardData { calls++ }
        assertTrue(Host.await { calls == 2 })
        val appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(activity)
        assertEquals(
            "https://tracker.example/click.php?key=YOUR_INAPP_CAMPAIGN_KEY&sub1=organic_inapp" +
                "&sub4=org.ffrootastic.garden&sub5=inapp:none:$appsFlyerId:none",
            activity.leaderboardUrl()
        )
    }

    @Test
    fun installLogCarriesTheDataAndTheReferrer() {
        // With no referrer known, the log carries none as its referrer.
        activity.sendLog("conversion")
        assertEquals(Entities.AppLog("conversion", "none"), loggedEntry())
    }

    companion object {
        /**
         * One googleadwords_int source: key and sub1 are the underscore-separated parts 0 and 1 of
         * campaign, sub2 is the whole adset and sub3 the whole ad.
         */
        const val STATUS = """{"source":"google","allowed":true,"media_sources":[{"media_source":"googleadwords_int",
            "source":"google","key":{"name":"campaign","split":true,"delimiter":"_","position":0},
            "sub1":{"name":"campaign","split":true,"delimiter":"_","position":1},
            "sub2":{"name":"adset","split":false,"delimiter":"","position":0},
            "sub3":{"name":"ad","split":false,"delimiter":"","position":0}}]}"""
    }
}
