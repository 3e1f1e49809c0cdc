/*
 * Robolectric tests for the Ogury network adapter. `initialize` and `isInitialized` wrap the
 * network's suspend calls. The tests check the SDK's global `privacyData` and `childPrivacy` after
 * each call that carries consent, since both initialize and adapter creation rewrite them. The
 * full-screen adapters are driven directly through `onLoad` and `onShowed`, with one
 * `RecordingListener` set as every listener so the events from load, show and reward end up in a
 * single ordered list. The SDK starts only once, and then only with the asset key it was first
 * given.
 */
package com.drabenex.xmediator.mediation.ogury

import android.app.Activity
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.RecordingListener
import com.ogury.sdk.Ogury
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class XMediatorOguryMediationNetworkTest {

    private val application = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val network = XMediatorOguryMediationNetwork()

    private fun initialize(params: Map<String, Any?>) = runBlocking { network.initialize(params, application, null) }
    private fun isInitialized(params: Map<String, Any?>) = runBlocking { network.isInitialized(params, application) }

    @Test
    fun `initialize sets the privacy data, starts once, and refuses another asset key`() {
        val consent = mapOf("com_drabenex_xmediator_do_not_sell" to true, "com_x3mads_xmediator_is_child_directed" to true)
        // With no `asset_key`, `isInitialized` fails with `Initialization` instead of answering
        // false.
        assertEquals(Either.Error(AdapterLoadError.Initialization), isInitialized(emptyMap()))
        assertEquals(Either.Error(AdapterLoadError.Initialization), initialize(consent + ("asset_key" to " ")))
        // A valid key before any successful start gives `Success(false)`.
        assertEquals(Either.Success(false), isInitialized(mapOf("asset_key" to "OGY-1")))

        assertEquals(Either.Success(Unit), initialize(consent + ("asset_key" to "OGY-1")))
        // Do-not-sell true sets both US opt-out entries to true.
        assertEquals(mapOf("us_optout" to true, "us_optout_partner" to true), Ogury.privacyData)
        // Child-directed true yields a `childPrivacy` of 2; the interstitial test shows params
        // without the flag reset it to 0.
        assertEquals(2, Ogury.childPrivacy)
        assertEquals(Either.Success(true), isInitialized(mapOf("asset_key" to "OGY-1")))
        // Once started with OGY-1, asking about OGY-2 gives `ReInitialization` rather than false.
        assertEquals(Either.Error(AdapterLoadError.ReInitialization), isInitialized(mapOf("asset_key" to "OGY-2")))
    }

    @Test
    fun `an interstitial refreshes the consent, loads, plays once, and fails a second show`() {
        initialize(mapOf("asset_key" to "OGY-1"))
        // Creating the adapter rewrites the privacy data from its own params. Do-not-sell false
        // turns the partner opt-out off, and the missing child flag sets `childPrivacy` back to 0.
        val params = mapOf("ad_unit_id" to "UNIT-1", "com_drabenex_xmediator_do_not_sell" to false)
        val adapter = (runBlocking { network.createInterstitialAdapter(params, application, null) } as Either.Success).value
        assertEquals(false, Ogury.privacyData["us_optout_partner"])
        assertEquals(0, Ogury.childPrivacy)
        // The check runs at the moment "loaded" is recorded, proving `isReady` is already true
        // when the load is reported.
        val listener = RecordingListener { if (it.startsWith("loaded")) assertTrue(adapter.isReady) }
        adapter.loadListener = listener
        adapter.showListener = listener

        adapter.onLoad()
        adapter.onShowed(activity)
        assertFalse(adapter.isReady)
        // A second show after the ad was consumed adds a fifth event, a `ShowFailed` whose error
        // code is 3.
        adapter.onShowed(activity)

        assertEquals(listOf("loaded null", "showed", "impression", "dismissed"), listener.events.take(4))
        assertTrue(listener.events[4].startsWith("failedToShow ShowFailed(errorCode=3"))
    }

    @Test
    fun `a rewarded ad earns its reward before it is dismissed`() {
        initialize(mapOf("asset_key" to "OGY-1"))
        val adapter = (runBlocking { network.createRewardedAdapter(mapOf("ad_unit_id" to "UNIT-2"), application, null) } as Either.Success).value
        val listener = RecordingListener()
        adapter.loadListener = listener
        adapter.showListener = listener
        adapter.rewardListener = listener

        adapter.onLoad()
        adapter.onShowed(activity)

        // The reward is reported after the impression and before "dismissed".
        assertEquals(listOf("loaded null", "showed", "impression", "reward", "dismissed"), listener.events)
    }

    @Test
    fun `an adapter needs an ad unit`() {
        // A missing `ad_unit_id` is rejected at creation, before any initialize.
        val result = runBlocking { network.createRewardedAdapter(emptyMap(), application, null) }
        assertEquals(Either.Error(AdapterLoadError.InvalidConfiguration), result)
    }
}
