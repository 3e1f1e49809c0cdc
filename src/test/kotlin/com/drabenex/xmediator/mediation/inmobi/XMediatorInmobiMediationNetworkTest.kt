/*
 * Tests the InMobi network adapter. It covers how consent reaches the SDK at initialize and again
 * each time an adapter is created, and the sdk_key check behind isInitialized. It also covers
 * numeric placement ids, loading from a bid response, a banner that fails before init and loads
 * after it, and the bidder token. sdkConsent reads the SDK's consent back from its log. Adapters
 * report to a RecordingListener. Load and show events are there as soon as the calls return, so
 * only the banner impression waits on idleMainLooper.
 */
package com.drabenex.xmediator.mediation.inmobi

import android.app.Activity
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.RecordingListener
import com.drabenex.xmediator.mediation.idleMainLooper
import com.drabenex.xmediator.mediation.value
import com.inmobi.sdk.InMobiSdk
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class XMediatorInmobiMediationNetworkTest {

    private val application = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val network = XMediatorInmobiMediationNetwork()

    /**
     * Passes no activity reference; initialize accepts null here.
     */
    private fun initialize(params: Map<String, Any?> = mapOf("sdk_key" to "account-1")) =
        runBlocking { network.initialize(params, application, null) }

    /**
     * Finds the latest InMobi log line that starts with "consent ", which holds the JSON the SDK
     * last received; last throws if no such line exists.
     */
    private fun sdkConsent() = ShadowLog.getLogsForTag("InMobi").last { it.msg.startsWith("consent ") }.msg

    @Test
    fun `initialize hands the consent to the SDK, each adapter creation pushes it again, another key re-initializes`() {
        val params = mapOf(
            "sdk_key" to "account-1",
            "verbose" to true,
            "com_drabenex_xmediator_has_user_consent" to true,
            "com_drabenex_xmediator_economic_area" to "eea"
        )
        // A missing sdk_key fails as InvalidConfiguration.
        assertEquals(Either.Error(AdapterLoadError.InvalidConfiguration), initialize(emptyMap()))
        assertEquals(Either.Success(false), runBlocking { network.isInitialized(params, application) })
        assertEquals(Either.Success(Unit), initialize(params))
        // A has_user_consent of true and the economic area eea become gdpr_consent_available true
        // and gdpr "1".
        assertEquals("consent {\"gdpr_consent_available\":true,\"gdpr\":\"1\"}", sdkConsent())
        assertEquals(Either.Success(true), runBlocking { network.isInitialized(params, application) })
        val otherKey = params + ("sdk_key" to "account-2")
        // Only sdk_key changes, and that alone gives ReInitialization.
        assertEquals(Either.Error(AdapterLoadError.ReInitialization), runBlocking { network.isInitialized(otherKey, application) })

        val changed = mapOf(
            "placement_id" to "1234",
            "com_drabenex_xmediator_has_user_consent" to false,
            "com_x3mads_xmediator_is_child_directed" to true
        )
        // Creating an adapter pushes the consent again; the result is ignored because only the
        // consent side effects are checked.
        runBlocking { network.createInterstitialAdapter(changed, application, null) }
        // With no economic-area key gdpr becomes "0", and has_user_consent false turns
        // gdpr_consent_available false.
        assertEquals("consent {\"gdpr_consent_available\":false,\"gdpr\":\"0\"}", sdkConsent())
        assertEquals(true, InMobiSdk.ageRestricted)
    }

    @Test
    fun `an interstitial needs a numeric placement, loads, shows once, and fails a second show`() {
        initialize()
        val notANumber = mapOf("placement_id" to "abc")
        // A placement id that is not a number is InvalidConfiguration; the other tests pass both
        // the Int 1234 and the string "1234".
        assertEquals(Either.Error(AdapterLoadError.InvalidConfiguration), runBlocking { network.createInterstitialAdapter(notANumber, application, null) })

        val adapter = runBlocking { network.createInterstitialAdapter(mapOf("placement_id" to 1234), application, null) }.value()
        val listener = RecordingListener()
        adapter.loadListener = listener
        adapter.showListener = listener

        adapter.onLoad()
        assertTrue(adapter.isReady)
        adapter.onShowed(activity)
        // The second show follows the first with no looper idling, because these callbacks are
        // recorded at once.
        adapter.onShowed(activity)

        assertTrue(listener.events[0].startsWith("loaded 1234-"))
        // The failed second show carries neither an error code nor a message.
        assertEquals(listOf("showed", "impression", "dismissed", "failedToShow ShowFailed(errorCode=null, message=null)"), listener.events.drop(1))
    }

    @Test
    fun `a rewarded ad loads from the bid response and earns its reward before it is dismissed`() {
        initialize()
        // Two adapters on one placement, the first with a null bid_response and the second with
        // "<bid/>".
        val listeners = listOf(null, "<bid/>").map { bidResponse ->
            val params = mapOf("placement_id" to "1234", "bid_response" to bidResponse)
            val adapter = runBlocking { network.createRewardedAdapter(params, application, null) }.value()
            RecordingListener().also {
                adapter.loadListener = it
                adapter.showListener = it
                adapter.rewardListener = it
                adapter.onLoad()
                adapter.onShowed(activity)
            }
        }

        // The two loaded entries differ, so the bid response changes the creative that is loaded.
        assertTrue(listeners[0].events[0] != listeners[1].events[0])  // another creative from the bid
        assertEquals(listOf("showed", "impression", "reward", "dismissed"), listeners[1].events.drop(1))
    }

    @Test
    fun `a banner fails to load before init, then gives its sized view and creative id, and counts its impression`() {
        // A blank sdk_key fails initialize with Initialization, so the SDK is not initialized for
        // the load below.
        assertEquals(Either.Error(AdapterLoadError.Initialization), initialize(mapOf("sdk_key" to " ")))
        val adapter = runBlocking {
            network.createBannerAdapter(BannerSize.Mrec, mapOf("placement_id" to "1234"), application, null)
        }.value()
        val listener = RecordingListener()
        adapter.loadListener = listener
        adapter.showListener = listener
        adapter.load()
        // The load fails with errorName 1 and the message "SDK is not initialized".
        assertEquals("failedToLoad RequestFailed(errorCode=null, errorName=1, errorMessage=SDK is not initialized)", listener.events[0])

        initialize()
        // The same adapter loads again once initialize has succeeded; no new adapter is needed.
        adapter.load()
        val view = adapter.view!!
        assertEquals(300 to 250, view.layoutParams.width to view.layoutParams.height)
        assertTrue(listener.events[1].startsWith("loaded 1234-"))
        activity.setContentView(view)
        idleMainLooper()
        assertEquals("impression", listener.events.last())
    }

    @Test
    fun `buyer_uid is the SDK token, and none is an invalid configuration`() {
        // Initialize with an empty key, ignoring the result; with no token the bidder answers
        // InvalidConfiguration.
        initialize(mapOf("sdk_key" to ""))
        val bidder = network.createInterstitialServerBidderAdapter().value()
        assertEquals(Either.Error(AdapterLoadError.InvalidConfiguration), runBlocking { bidder.getServerParams() })

        initialize()
        val response = runBlocking { bidder.getServerParams() }.value()
        // buyer_uid must equal the SDK's own token, unchanged.
        assertEquals(mapOf("buyer_uid" to InMobiSdk.getToken()), response.params)
    }
}
