/*
 * Robolectric tests for the Moloco network adapter. Each test calls `initialize`, which merges the
 * mediation keys over any consent map before calling the network. A format is then created through
 * the network, unwrapped with `value`, and driven with `play` or a `RecordingListener`, and the
 * test asserts on the recorded event strings. `MolocoPrivacy` holds process-wide state, so the
 * consent test resets it before asserting on it. The network must be initialized successfully
 * before any load can succeed; a blank app key is the way a test leaves the SDK uninitialized.
 */
package com.drabenex.xmediator.mediation.moloco

import android.app.Activity
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.RecordingListener
import com.drabenex.xmediator.mediation.play
import com.drabenex.xmediator.mediation.value
import com.moloco.sdk.publisher.privacy.MolocoPrivacy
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
class XMediatorMolocoMediationNetworkTest {

    private val application = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val network = XMediatorMolocoMediationNetwork()
    private val loadParams = mapOf("placement_id" to "PLACEMENT-1", "bid_response" to "<bid/>")
    /**
     * The exact line a full-screen adapter records when it has no activity reference. It is built
     * from `RequestFailed`'s own string form, so it only matches if the adapter reports that error
     * with a null code and message.
     */
    private val missingActivity = "failedToLoad ${AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY", null)}"

    /**
     * In `consent + mapOf(...)` the right-hand map wins on duplicate keys, so `app_key` and
     * `mediation_name` always override any consent entry of the same name. Passing " " gives a key
     * that is present but blank.
     */
    private fun initialize(appKey: String = "moloco-key", consent: Map<String, Any?> = emptyMap()) = runBlocking {
        network.initialize(consent + mapOf("app_key" to appKey, "mediation_name" to "xmediator"), application, null)
    }

    @Test
    fun `initialize applies the consent after success, and isInitialized pushes it again`() {
        // Resets the global privacy settings, so the later check that a failed initialize left
        // them at their defaults does not depend on what earlier tests set.
        MolocoPrivacy.setPrivacy(MolocoPrivacy.PrivacySettings())
        val consent = mapOf("com_drabenex_xmediator_has_user_consent" to true, "com_drabenex_xmediator_do_not_sell" to false)

        // With no `app_key` at all the result is `InvalidConfiguration`. A present but blank key
        // instead gets as far as the SDK and fails as `Initialization`.
        assertEquals(Either.Error(AdapterLoadError.InvalidConfiguration), runBlocking { network.initialize(emptyMap(), application, null) })
        assertEquals(Either.Error(AdapterLoadError.Initialization), initialize(" ", consent))
        assertEquals(MolocoPrivacy.PrivacySettings(), MolocoPrivacy.privacySettings)
        // Before a successful initialize, `isInitialized` answers `Success(false)` rather than an
        // error.
        assertEquals(Either.Success(false), runBlocking { network.isInitialized(consent, application) })
        assertEquals(Either.Success(Unit), initialize(consent = consent))
        // The consent is applied only after the successful start. Has-user-consent true lands in
        // the first slot and do-not-sell false in the third; the child-directed flag was not
        // given, so it stays null.
        assertEquals(MolocoPrivacy.PrivacySettings(true, null, false), MolocoPrivacy.privacySettings)

        val update = mapOf("com_x3mads_xmediator_is_child_directed" to true)
        // `isInitialized` pushes consent again once the SDK is up. The settings are rebuilt from
        // this map alone, so the earlier true and false become null and child-directed true fills
        // the second slot.
        assertEquals(Either.Success(true), runBlocking { network.isInitialized(update, application) })
        assertEquals(MolocoPrivacy.PrivacySettings(null, true, null), MolocoPrivacy.privacySettings)
    }

    @Test
    fun `an interstitial loads its bid response and plays once, and needs the SDK, a bid and an activity`() {
        // The blank key leaves the SDK uninitialized, so the first load reports
        // `SDK_NOT_INITIALIZED` as its only event.
        initialize(" ")
        val interstitial = { params: Map<String, Any?>, reference: WeakReference<Activity>? ->
            runBlocking { network.createInterstitialAdapter(params, application, reference) }.value()
        }
        assertTrue(interstitial(loadParams, WeakReference(activity)).play(activity).single().contains("SDK_NOT_INITIALIZED"))
        initialize()
        assertEquals(listOf("loaded null", "showed", "dismissed"), interstitial(loadParams, WeakReference(activity)).play(activity))
        // Without `bid_response` the adapter is still created. The load itself then fails with
        // `AD_LOAD_FAILED` as the single event.
        assertTrue(interstitial(mapOf("placement_id" to "P"), WeakReference(activity)).play(activity).single().contains("AD_LOAD_FAILED"))
        // A null activity reference does not stop creation. The failure comes at load, as the
        // `missingActivity` line and nothing else.
        assertEquals(listOf(missingActivity), interstitial(loadParams, null).play(activity))
    }

    @Test
    fun `a rewarded ad earns its reward before it is dismissed, and needs an activity`() {
        initialize()
        val rewarded = { reference: WeakReference<Activity>? ->
            runBlocking { network.createRewardedAdapter(loadParams, application, reference) }.value()
        }
        // With `rewarded = true` the reward event must come after "showed" and before "dismissed".
        assertEquals(listOf("loaded null", "showed", "reward", "dismissed"), rewarded(WeakReference(activity)).play(activity, rewarded = true))
        assertEquals(listOf(missingActivity), rewarded(null).play(activity, rewarded = true))
    }

    @Test
    fun `each banner size loads a view of its width`() {
        initialize()
        // Expected view widths: Mrec 300, Tablet 728, Phone 320.
        mapOf(BannerSize.Mrec to 300, BannerSize.Tablet to 728, BannerSize.Phone to 320).forEach { (size, width) ->
            val adapter = runBlocking { network.createBannerAdapter(size, loadParams, application, WeakReference(activity)) }.value()
            val listener = RecordingListener()
            adapter.loadListener = listener
            adapter.load()
            assertEquals(listOf("loaded null"), listener.events)
            // `load()` reports "loaded" before it returns, so the view and its layout width can be
            // read straight after it.
            assertEquals(width, adapter.view!!.layoutParams.width)
        }
    }

    @Test
    fun `the server bidder answers buyer_uid after initialize, and fails before it or for a blank token`() {
        // Creating the server bidder needs no initialized SDK; only `getServerParams` depends on
        // it.
        val bidder = network.createInterstitialServerBidderAdapter().value()
        val bid = { runBlocking { bidder.getServerParams() } }

        // Before any initialize the bidder fails with `MISSING_ACTIVITY`.
        assertEquals(Either.Error(AdapterLoadError.RequestFailed(errorName = "MISSING_ACTIVITY")), bid())
        initialize(" ")
        // After the failed initialize, the bidder fails with `EMPTY_TOKEN` instead.
        assertEquals(Either.Error(AdapterLoadError.RequestFailed(-200, "EMPTY_TOKEN", "Bid token is empty")), bid())
        initialize()
        // The same bidder instance answers a non-blank `buyer_uid` once initialize has succeeded,
        // so the token is read at call time.
        assertTrue(bid().value().params["buyer_uid"].toString().isNotBlank())
    }
}
