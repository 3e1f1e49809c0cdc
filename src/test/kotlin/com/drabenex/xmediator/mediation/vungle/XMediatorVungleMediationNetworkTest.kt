/*
 * Runs the Vungle mediation network under Robolectric the way the host would. Each test
 * initializes it with an app id, then asks it for an interstitial, rewarded or banner adapter, or
 * for a server bidder. Every callback is recorded in a RecordingListener, and its event strings
 * are asserted in order. The bidder test shows one bidder failing before initialize and answering
 * after it.
 */
package com.drabenex.xmediator.mediation.vungle

import android.app.Activity
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.RecordingListener
import com.drabenex.xmediator.mediation.idleMainLooper
import com.drabenex.xmediator.mediation.value
import com.vungle.ads.VunglePrivacySettings
import com.x3mads.android.xmediator.core.api.ConsentUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class XMediatorVungleMediationNetworkTest {

    private val application = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * JUnit makes a new test instance for each test, so each test starts with a new network object
     * and calls initialize itself.
     */
    private val network = XMediatorVungleMediationNetwork()
    private val loadParams = mapOf("placement_id" to "PLACEMENT-1", "ad_markup" to "<bid/>")

    private fun initialize(params: Map<String, Any?> = mapOf("app_id" to "vungle-app")) =
        runBlocking { network.initialize(params, application, WeakReference(activity)) }

    @Test
    fun `initialize applies the consent and needs an app id`() {
        ConsentUtils.setTcfValues(null, null, "1~7.667")
        val consent = mapOf(
            "ac_vendor_id" to "667",
            "com_drabenex_xmediator_do_not_sell" to true,
            "com_x3mads_xmediator_is_child_directed" to false
        )

        // The only difference between these two calls is app_id. Without it the call fails with
        // Initialization; with it the call succeeds.
        assertEquals(Either.Error(AdapterLoadError.Initialization), initialize(consent))
        assertEquals(Either.Success(Unit), initialize(consent + ("app_id" to "vungle-app")))
        // isInitialized gets an empty map, so the true it must return can only come from the
        // initialize above.
        assertEquals(Either.Success(true), runBlocking { network.isInitialized(emptyMap(), application) })
        // The expected mapping is that do_not_sell true shows as a CCPA status of false, and
        // child-directed false shows as a COPPA status of false.
        assertEquals(true, VunglePrivacySettings.gdprStatus)
        assertEquals(false, VunglePrivacySettings.ccpaStatus)
        assertEquals(false, VunglePrivacySettings.coppaStatus)
    }

    @Test
    fun `an interstitial loads with its creative id, plays once, and fails a second show`() {
        initialize()
        val adapter = runBlocking { network.createInterstitialAdapter(loadParams, application, WeakReference(activity)) }.value()
        val listener = RecordingListener()
        adapter.loadListener = listener
        adapter.showListener = listener

        adapter.onLoad()
        idleMainLooper()
        assertTrue(adapter.isReady)
        adapter.onShowed(activity)
        idleMainLooper()
        // A show uses the ad up, so the second onShowed below must report failedToShow instead of
        // playing again.
        assertFalse(adapter.isReady)
        adapter.onShowed(activity)
        idleMainLooper()

        // Event 0 is the load and begins with the placement id; events 1 to 3 belong to the first
        // show, and event 4 is the second show's ShowFailed.
        assertTrue(listener.events[0].startsWith("loaded PLACEMENT-1"))
        assertEquals(listOf("showed", "impression", "dismissed"), listener.events.subList(1, 4))
        assertTrue(listener.events[4].startsWith("failedToShow ShowFailed"))
    }

    @Test
    fun `a rewarded ad earns its reward before it is dismissed`() {
        initialize()
        val adapter = runBlocking { network.createRewardedAdapter(loadParams, application, WeakReference(activity)) }.value()
        val listener = RecordingListener()
        adapter.loadListener = listener
        adapter.showListener = listener
        adapter.rewardListener = listener

        adapter.onLoad()
        idleMainLooper()
        adapter.onShowed(activity)
        idleMainLooper()

        // drop(1) skips the load event; the reward must fall after the impression and before
        // dismissed.
        assertEquals(listOf("showed", "impression", "reward", "dismissed"), listener.events.drop(1))
    }

    @Test
    fun `a banner gives its view on load, counts an impression when shown, and lets it go on destroy`() {
        initialize()
        val adapter = runBlocking {
            network.createBannerAdapter(BannerSize.Mrec, loadParams, application, WeakReference(activity))
        }.value()
        val listener = RecordingListener()
        adapter.loadListener = listener
        adapter.showListener = listener

        adapter.load()
        idleMainLooper()
        val view = adapter.view!!
        // Mrec is 300 by 250, so the view's layout width must be 300.
        assertEquals(300, view.layoutParams.width)
        // Setting the view as content attaches it to a window, and that must make the impression
        // the latest event.
        activity.setContentView(view)
        idleMainLooper()
        assertEquals("impression", listener.events.last())

        adapter.destroy()
        assertNull(adapter.view)
        assertNull(view.parent)
    }

    @Test
    fun `an adapter needs a placement`() {
        // Neither initialize nor an activity is given here, yet the expected error is
        // InvalidConfiguration, not Initialization.
        val result = runBlocking { network.createInterstitialAdapter(emptyMap(), application, null) }
        assertEquals(Either.Error(AdapterLoadError.InvalidConfiguration), result)
    }

    @Test
    fun `a server bidder answers the SDK token only after initialize`() {
        // The bidder is created before initialize and reused after it, so it must check
        // initialization when it is asked, not when it is made.
        val bidder = network.createInterstitialServerBidderAdapter().value()
        assertEquals(Either.Error(AdapterLoadError.Initialization), runBlocking { bidder.getServerParams() })

        initialize()
        assertNotNull(runBlocking { bidder.getServerParams() }.value().params["buyer_uid"])
    }
}
