/*
 * Tests the Mintegral network adapter. It covers the consent, do-not-track and COPPA settings
 * applied at initialize, and an isInitialized that compares the init params. It also covers the
 * interstitial, rewarded and banner adapters keyed by unit id, and the server bidder's buyer id
 * and SDK version. await runs each network call on Dispatchers.Default while the test thread
 * drains the main looper, where the SDK's callbacks arrive. Adapters report to a
 * RecordingListener, with idleMainLooper after load and show so queued callbacks are recorded
 * before the checks.
 */
package com.drabenex.xmediator.mediation.mintegral

import android.app.Activity
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.RecordingListener
import com.drabenex.xmediator.mediation.idleMainLooper
import com.drabenex.xmediator.mediation.value
import com.mbridge.msdk.mbbid.out.BidManager
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeSDKFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class XMediatorMintegralMediationNetworkTest {

    private val application = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val reference = WeakReference(activity)
    private val network = XMediatorMintegralMediationNetwork()
    /**
     * Both the app id and the app key are init params; isInitialized compares at least the app id
     * against them.
     */
    private val initParams = mapOf("app_id" to "mb-app", "app_key" to "mb-key")

    /** Runs the network off the main thread while the main looper, where the SDK calls back, runs. */
    private fun <T> await(block: suspend () -> T): T {
        // The call runs on a background dispatcher so this thread stays free to run the main
        // looper.
        val deferred = CoroutineScope(Dispatchers.Default).async { block() }
        // Keeps running posted main-thread tasks until the call has finished.
        while (!deferred.isCompleted) idleMainLooper()
        // Only unwraps the result or rethrows, since the deferred is already complete.
        return runBlocking { deferred.await() }
    }

    private fun initialize(params: Map<String, Any?> = initParams) = await { network.initialize(params, application, reference) }

    @Test
    fun `initialize applies the consent, then COPPA, and isInitialized holds for the same params only`() {
        // Writes an IABTCF_PurposeConsents value into the app's default shared preferences; commit
        // finishes the write before initialize runs.
        application.getSharedPreferences("${application.packageName}_preferences", 0).edit()
            .putString("IABTCF_PurposeConsents", "1011").commit()
        val params = initParams + mapOf("com_drabenex_xmediator_do_not_sell" to true, "com_x3mads_xmediator_is_child_directed" to true)

        // Before initialize, isInitialized gives false, not an error.
        assertEquals(Either.Success(false), await { network.isInitialized(params, application) })
        assertEquals(Either.Success(Unit), initialize(params))
        assertEquals(Either.Success(true), await { network.isInitialized(params, application) })
        // A different app_id gives false rather than ReInitialization.
        assertEquals(Either.Success(false), await { network.isInitialized(params + ("app_id" to "other"), application) })
        val sdk = MBridgeSDKFactory.getMBridgeSDK()
        // The SDK reports consent status 1 after initialize with these params and the stored
        // purpose consents.
        assertEquals(1, sdk.getConsentStatus(application))
        assertEquals(true, sdk.doNotTrackStatus)
        // do_not_sell turns on do-not-track, and the child-directed flag turns on COPPA.
        assertEquals(true, sdk.coppaStatus)
    }

    @Test
    fun `an interstitial loads and plays, and its unit, an activity and the ids are needed`() {
        initialize()
        val params = mapOf("placement_id" to "P-1", "unit_id" to "U-1")
        val adapter = await { network.createInterstitialAdapter(params, application, reference) }.value()
        val listener = RecordingListener()
        adapter.loadListener = listener
        adapter.showListener = listener
        adapter.onLoad()
        idleMainLooper()
        // The adapter is ready once the load callback has run on the main looper.
        assertTrue(adapter.isReady)

        val refused = RecordingListener()
        // Two more adapters on the same unit, the first with the activity and the second with
        // none.
        listOf(reference, null).forEach {
            val other = await { network.createInterstitialAdapter(params, application, it) }.value()
            other.loadListener = refused
            // With the first adapter still holding the ad, the first extra load fails with
            // ALREADY_LOADED, and the one with no activity fails with MISSING_ACTIVITY, in that
            // order.
            other.onLoad()
        }

        adapter.onShowed(activity)
        idleMainLooper()
        // onDestroy after the show; the events list still ends at dismissed.
        adapter.onDestroy()

        assertTrue(listener.events[0].startsWith("loaded U-1-"))
        // This interstitial records no impression between showed and dismissed.
        assertEquals(listOf("showed", "dismissed"), listener.events.drop(1))
        assertEquals(listOf("ALREADY_LOADED", "MISSING_ACTIVITY").map { "failedToLoad ${AdapterLoadError.RequestFailed(errorMessage = it)}" }, refused.events)
        // Without unit_id the factory fails with InvalidConfiguration.
        assertEquals(Either.Error(AdapterLoadError.InvalidConfiguration), await { network.createInterstitialAdapter(mapOf("placement_id" to "P-1"), application, reference) })
    }

    @Test
    fun `a rewarded ad loads from its bid token and earns its reward before it is dismissed`() {
        initialize()
        val params = mapOf("placement_id" to "P-2", "unit_id" to "U-2", "bid_token" to "BID-2")
        val adapter = await { network.createRewardedAdapter(params, application, reference) }.value()
        val listener = RecordingListener()
        adapter.loadListener = listener
        adapter.showListener = listener
        adapter.rewardListener = listener
        adapter.onLoad()
        idleMainLooper()
        adapter.onShowed(activity)
        idleMainLooper()
        adapter.onDestroy()

        // The creative id is the unit id, a hyphen and the bid token's hashCode as unsigned hex;
        // "BID-2".hashCode() is 63193922, so the entry reads loaded U-2-3c44342.
        assertEquals("loaded U-2-${"BID-2".hashCode().toUInt().toString(16)}", listener.events[0])
        // This rewarded ad records no impression between showed and reward.
        assertEquals(listOf("showed", "reward", "dismissed"), listener.events.drop(1))
    }

    @Test
    fun `a banner gives its view, hands its creative id to onLoaded and logs its impression when shown`() {
        initialize()
        val params = mapOf("placement_id" to "P-3", "unit_id" to "U-3", "bid_token" to "BID-3")
        val adapter = await { network.createBannerAdapter(BannerSize.Mrec, params, application, reference) }.value()
        val listener = RecordingListener()
        adapter.loadListener = listener
        adapter.showListener = listener
        adapter.load()
        idleMainLooper()
        // The cast requires the adapter's view to be the SDK's MBBannerView.
        val view = adapter.view as MBBannerView
        // Mrec gives a layout width of 300.
        assertEquals(300, view.layoutParams.width)
        activity.setContentView(view)
        idleMainLooper()
        adapter.destroy()

        // The loaded entry carries the banner's creativeIdWithUnitId, read from the view kept in
        // this test after destroy.
        assertEquals(listOf("loaded ${view.creativeIdWithUnitId}", "impression"), listener.events)
    }

    @Test
    fun `a server bidder answers the buyer id and the SDK version only after initialize`() {
        val bidder = network.createVideoServerBidderAdapter().value()
        // Before initialize the bidder fails with Initialization, where the Facebook and InMobi
        // bidders answer InvalidConfiguration.
        assertEquals(Either.Error(AdapterLoadError.Initialization), await { bidder.getServerParams() })

        initialize()
        // buyer_uid is the SDK's buyer id for the application, and sdk_version must match this
        // fixed string exactly.
        val expected = mapOf("buyer_uid" to BidManager.getBuyerUid(application), "sdk_version" to "MAL_17.1.81")
        assertEquals(expected, await { bidder.getServerParams() }.value().params)
    }
}
