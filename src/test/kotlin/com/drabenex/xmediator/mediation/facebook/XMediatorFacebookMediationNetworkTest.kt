/*
 * Tests the Facebook network adapter under Robolectric: initialization and its configuration
 * errors, the child-directed refusal on every entry point, the interstitial, rewarded and banner
 * adapters, and the server bidder's token. Every network call goes through await. It runs the call
 * on Dispatchers.Default while the test thread drains the main looper, because the SDK answers on
 * the main thread and blocking that thread would keep the call from finishing. Adapters report to
 * a RecordingListener set as their load, show and reward listener. idleMainLooper runs between
 * steps so queued callbacks are recorded before the event list is checked. Each adapter test calls
 * initialize first.
 */
package com.drabenex.xmediator.mediation.facebook

import android.app.Activity
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.RecordingListener
import com.drabenex.xmediator.mediation.idleMainLooper
import com.drabenex.xmediator.mediation.value
import com.facebook.ads.BidderTokenProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class XMediatorFacebookMediationNetworkTest {

    private val application = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Held weakly as the network API takes it, while the activity field keeps it reachable for the
     * whole test.
     */
    private val reference = WeakReference(activity)
    private val network = XMediatorFacebookMediationNetwork()
    /**
     * Two placement ids in one comma-separated string; the first test shows that "P-1,", whose
     * last entry is empty, fails with Initialization instead.
     */
    private val initParams = mapOf("placement_ids" to "P-1, P-2", "mediation_name" to "xmediator")
    /**
     * Per-ad params; the placement and bid payload come back in the SDK's fill log that the tests
     * check.
     */
    private val loadParams = mapOf("placement_id" to "P-1", "bid_payload" to "<bid/>")

    /** Runs the network off the main thread while the main looper, where the SDK calls back, runs. */
    private fun <T> await(block: suspend () -> T): T {
        // A fresh scope on Dispatchers.Default keeps the block off the test thread, which is the
        // main looper's thread under Robolectric.
        val deferred = CoroutineScope(Dispatchers.Default).async { block() }
        // Drains the queued main-thread work until the call completes, so SDK callbacks posted
        // there can resume it.
        while (!deferred.isCompleted) idleMainLooper()
        // The deferred has already completed here, so runBlocking only unwraps its value or
        // rethrows its failure.
        return runBlocking { deferred.await() }
    }

    private fun initialize(params: Map<String, Any?> = initParams) = await { network.initialize(params, application, reference) }

    @Test
    fun `initialize needs the placement ids, and a child-directed request is refused on every entry point`() {
        // One map with the init keys, the load keys and the child-directed flag, so the same
        // params can go to initialize and to each adapter factory.
        val childDirected = initParams + loadParams + ("com_x3mads_xmediator_is_child_directed" to true)
        val refused = Either.Error(
            AdapterLoadError.RequestFailed(100200, "coppa_not_supported", "Is child directed set to true but not supported by the network")
        )
        // Initialize refuses with the same RequestFailed as the adapter factories, not with
        // InvalidConfiguration.
        assertEquals(refused, initialize(childDirected))
        val bidder = network.createVideoServerBidderAdapter().value()
        // Initialize was refused, so the bidder has no token and answers InvalidConfiguration, as
        // in the uninitialized case of the last test.
        assertEquals(Either.Error(AdapterLoadError.InvalidConfiguration), await { bidder.getServerParams() })
        assertEquals(refused, await { network.createInterstitialAdapter(childDirected, application, reference) })
        assertEquals(refused, await { network.createRewardedAdapter(childDirected, application, reference) })
        assertEquals(refused, await { network.createBannerAdapter(BannerSize.Phone, childDirected, application, reference) })

        // A missing placement_ids key is InvalidConfiguration, while an empty entry in the list
        // gives Initialization.
        assertEquals(Either.Error(AdapterLoadError.InvalidConfiguration), initialize(mapOf("mediation_name" to "xmediator")))
        assertEquals(Either.Error(AdapterLoadError.Initialization), initialize(initParams + ("placement_ids" to "P-1,")))
        assertEquals(Either.Success(Unit), initialize())
        // Once initialize has succeeded, isInitialized with the same params reports true.
        assertEquals(Either.Success(true), await { network.isInitialized(initParams, application) })
    }

    @Test
    fun `an interstitial in test mode loads and plays once, and needs a placement`() {
        initialize()
        // The test flag makes the SDK fill a test ad, which shows up as "a test ad" in the log
        // message checked below.
        val adapter = await { network.createInterstitialAdapter(loadParams + ("test" to true), application, reference) }.value()
        val listener = RecordingListener()
        adapter.loadListener = listener
        adapter.showListener = listener

        adapter.onLoad()
        idleMainLooper()
        // The SDK logs under the AudienceNetworkAds tag, and its last entry names the placement
        // and bid payload from loadParams.
        assertEquals("Filled a test ad for P-1, bid <bid/>", ShadowLog.getLogsForTag("AudienceNetworkAds").last().msg)
        assertTrue(adapter.isReady)
        adapter.onShowed(activity)
        idleMainLooper()
        // Showing uses up the ad, so isReady turns false and the second onShowed below fails.
        assertFalse(adapter.isReady)
        adapter.onShowed(activity)
        idleMainLooper()

        // "loaded null" means null was passed with the load; a show records showed, impression and
        // dismissed in that order.
        assertEquals(listOf("loaded null", "showed", "impression", "dismissed"), listener.events.take(4))
        // Only the prefix is compared, so the rest of the ShowFailed text is not fixed by this
        // test.
        assertTrue(listener.events[4].startsWith("failedToShow ShowFailed(errorCode=7004"))
        // Without placement_id the factory fails before any load.
        assertEquals(Either.Error(AdapterLoadError.InvalidConfiguration), await { network.createInterstitialAdapter(emptyMap(), application, reference) })
    }

    @Test
    fun `a rewarded ad earns its reward before it is dismissed`() {
        initialize()
        val adapter = await { network.createRewardedAdapter(loadParams, application, reference) }.value()
        val listener = RecordingListener()
        adapter.loadListener = listener
        adapter.showListener = listener
        adapter.rewardListener = listener

        adapter.onLoad()
        idleMainLooper()
        assertEquals("Filled an ad for P-1, bid <bid/>", ShadowLog.getLogsForTag("AudienceNetworkAds").last().msg)
        adapter.onShowed(activity)
        idleMainLooper()

        // The reward comes after the impression and before dismissed.
        assertEquals(listOf("loaded null", "showed", "impression", "reward", "dismissed"), listener.events)
    }

    @Test
    fun `a banner gives its view on load, counts an impression when shown, and lets it go on destroy`() {
        initialize()
        val adapter = await { network.createBannerAdapter(BannerSize.Phone, loadParams, application, reference) }.value()
        val listener = RecordingListener()
        adapter.loadListener = listener
        adapter.showListener = listener

        adapter.load()
        idleMainLooper()
        // The view exists only after the load callback has run on the main looper.
        val view = adapter.view!!
        // Attaching the view to the activity's window is what leads to the impression event.
        activity.setContentView(view)
        idleMainLooper()
        adapter.destroy()

        assertEquals(listOf("loaded null", "impression"), listener.events)
        // destroy drops the adapter's view reference.
        assertNull(adapter.view)
    }

    @Test
    fun `a server bidder answers the bidder token only once initialize has run`() {
        val bidder = network.createBannerServerBidderAdapter().value()
        // Before initialize the bidder refuses with InvalidConfiguration.
        assertEquals(Either.Error(AdapterLoadError.InvalidConfiguration), await { bidder.getServerParams() })

        initialize()
        // The expected value is the SDK's own token for the same context, so the adapter must pass
        // it through unchanged under buyer_uid.
        val expected = mapOf("buyer_uid" to BidderTokenProvider.getBidderToken(application))
        assertEquals(expected, await { bidder.getServerParams() }.value().params)
    }
}
