/*
 * Robolectric tests for the Unity network adapter. `initialize` passes a game id and a weak
 * reference to the activity. `isInitialized` writes the consent metadata and refuses a different
 * game id. The format adapters are driven with `play` or a listener. Load and show callbacks are
 * posted to the main looper, so tests idle it before reading views or events. The server bidders
 * read a per-format token at call time.
 */
package com.drabenex.xmediator.mediation.unity

import android.app.Activity
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.RecordingListener
import com.drabenex.xmediator.mediation.idleMainLooper
import com.drabenex.xmediator.mediation.play
import com.drabenex.xmediator.mediation.unity.utils.InitAction
import com.drabenex.xmediator.mediation.value
import com.unity3d.ads.UnityAds
import com.unity3d.ads.metadata.MetaData
import com.x3mads.android.xmediator.core.api.ConsentUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class XMediatorUnityMediationNetworkTest {

    private val application = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val network = XMediatorUnityMediationNetwork()
    private val loadParams = mapOf("placement_id" to "Video_Android", "ad_markup" to "<bid/>")

    private fun initialize(params: Map<String, Any?> = mapOf("game_id" to "unity-game")) =
        runBlocking { network.initialize(params, application, WeakReference(activity)) }

    @Test
    fun `initialize needs a game id and sets debug mode, isInitialized writes the consent metadata`() {
        // Sets the additional-consent value. With `ac_vendor_id` 3234 it resolves `gdpr.consent`
        // to true.
        ConsentUtils.setTcfValues(null, null, "1~7.3234")
        val params = mapOf(
            "game_id" to "unity-game", "verbose" to "true", "ac_vendor_id" to "3234",
            "com_drabenex_xmediator_do_not_sell" to true, "com_x3mads_xmediator_is_child_directed" to true
        )

        // A missing `game_id` fails as `InvalidConfiguration`.
        assertEquals(Either.Error(AdapterLoadError.InvalidConfiguration), initialize(emptyMap()))
        assertEquals(Either.Success(Unit), initialize(params))
        // `verbose` "true" turns on the SDK's debug mode.
        assertTrue(UnityAds.debugMode)
        assertEquals(Either.Success(true), runBlocking { network.isInitialized(params, application) })
        // Written by `isInitialized`: do-not-sell true gives `privacy.consent` false,
        // child-directed true gives `user.nonbehavioral` true, and the additional-consent value
        // gives `gdpr.consent` true.
        assertEquals(mapOf("privacy.consent" to false, "user.nonbehavioral" to true, "gdpr.consent" to true), MetaData.committed)
        val otherGame = params + ("game_id" to "other-game")
        // A game id other than the one started with gives `ReInitialization`.
        assertEquals(Either.Error(AdapterLoadError.ReInitialization), runBlocking { network.isInitialized(otherGame, application) })
    }

    @Test
    fun `an interstitial loads, plays once, and fails a second show`() {
        initialize()
        val adapter = runBlocking { network.createInterstitialAdapter(loadParams, application, null) }.value()
        // The list returned by `play` keeps collecting, so the failed second show, delivered after
        // the idle, appears in it as the fifth event.
        val events = adapter.play(activity)
        adapter.onShowed(activity)
        idleMainLooper()

        assertEquals(listOf("loaded null", "showed", "impression", "dismissed"), events.take(4))
        assertTrue(events[4].startsWith("failedToShow ShowFailed"))
    }

    @Test
    fun `a rewarded ad earns its reward before it is dismissed`() {
        initialize()
        val adapter = runBlocking { network.createRewardedAdapter(loadParams, application, null) }.value()

        // The reward is reported after the impression and before "dismissed".
        assertEquals(listOf("loaded null", "showed", "impression", "reward", "dismissed"), adapter.play(activity, rewarded = true))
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
        // The load result is posted to the main looper, so the view exists only after idling.
        idleMainLooper()
        val view = adapter.view!!
        assertEquals(300, view.layoutParams.width)
        activity.setContentView(view)
        // Idling after attaching lets the posted impression run; the load and the impression are
        // the only events.
        idleMainLooper()
        assertEquals(listOf("loaded null", "impression"), listener.events)

        // `destroy` drops the view and detaches it from the activity layout.
        adapter.destroy()
        assertNull(adapter.view)
        assertNull(view.parent)
    }

    @Test
    fun `the server bidders send the format's token as buyer_uid, and a missing token fails`() {
        // A failed SDK init leaves Unity without a token.
        runBlocking { InitAction().initialize(application, UnityInitParams(" ", false, false)) }
        // This bidder is created before the successful initialize and used again after it.
        val bidder = network.createVideoServerBidderAdapter().value()
        assertEquals(
            Either.Error(AdapterLoadError.RequestFailed(null, "TOKEN_GENERATION_FAILED")),
            runBlocking { bidder.getServerParams() }
        )

        initialize()
        val tokens = listOf(network.createBannerServerBidderAdapter(), network.createInterstitialServerBidderAdapter())
            .map { runBlocking { it.value().getServerParams() }.value().params["buyer_uid"] as String }
        val videoToken = runBlocking { bidder.getServerParams() }.value().params["buyer_uid"] as String
        // Banner, interstitial and video must each get a different token, giving three distinct
        // values.
        assertEquals(3, (tokens + videoToken).toSet().size)
    }
}
