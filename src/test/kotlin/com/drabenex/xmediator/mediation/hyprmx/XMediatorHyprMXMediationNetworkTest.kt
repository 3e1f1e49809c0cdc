/*
 * Tests the HyprMX network adapter. It covers the consent and age restriction set during
 * initialize, and how isInitialized compares the distributor id and the child-directed flag. It
 * also covers full-screen and banner loads by placement name, and the avoid-in-use rule that stops
 * two adapters from sharing a placement. Calls run in runBlocking, and the full-screen cases use
 * play, which returns the recorded events. None of these tests idles the main looper before
 * checking events.
 */
package com.drabenex.xmediator.mediation.hyprmx

import android.app.Activity
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.RecordingListener
import com.drabenex.xmediator.mediation.play
import com.drabenex.xmediator.mediation.value
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.core.HyprMX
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
class XMediatorHyprMXMediationNetworkTest {

    private val application = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val network = XMediatorHyprMXMediationNetwork()
    /**
     * The distributor id is the first part of each creative id, as in
     * distributor-1-INTERSTITIAL-1.
     */
    private val initParams = mapOf("distributor_id" to "distributor-1")

    private fun initialize(params: Map<String, Any?> = initParams) =
        runBlocking { network.initialize(params, application, WeakReference(activity)) }

    private fun isInitialized(params: Map<String, Any?>) = runBlocking { network.isInitialized(params, application) }

    @Test
    fun `initialize sets the consent first, and isInitialized follows the distributor id and child-directed flag`() {
        assertEquals(Either.Error(AdapterLoadError.InvalidConfiguration), initialize(emptyMap()))
        // A missing id is InvalidConfiguration, while a blank one passes that check and fails
        // later as Initialization.
        assertEquals(Either.Error(AdapterLoadError.Initialization), initialize(mapOf("distributor_id" to " ")))

        val consent = mapOf(
            "com_drabenex_xmediator_has_user_consent" to false,
            "com_x3mads_xmediator_is_child_directed" to true
        )
        assertEquals(Either.Success(Unit), initialize(initParams + consent))
        assertEquals(ConsentStatus.CONSENT_DECLINED, HyprMX.consentStatus)
        // A has_user_consent of false maps to CONSENT_DECLINED, and the child-directed flag sets
        // ageRestrictedUser.
        assertTrue(HyprMX.ageRestrictedUser)

        assertEquals(Either.Success(true), isInitialized(initParams + consent))
        // The same distributor id without the child-directed flag gives false, not an error, so
        // the flag is part of the comparison.
        assertEquals(Either.Success(false), isInitialized(initParams))
        // A different distributor id is a ReInitialization error.
        assertEquals(Either.Error(AdapterLoadError.ReInitialization), isInitialized(mapOf("distributor_id" to "distributor-2")))
    }

    @Test
    fun `an interstitial loads with its creative id, plays without a reward, and fails a second show`() {
        initialize()
        val params = mapOf("placement_name" to "INTERSTITIAL-1")
        val adapter = runBlocking { network.createInterstitialAdapter(params, application, null) }.value()

        val events = adapter.play(activity)
        adapter.onShowed(activity)

        assertEquals(listOf("loaded distributor-1-INTERSTITIAL-1", "showed", "impression", "dismissed"), events.take(4))
        // The second show fails with a ShowFailed; only the text up to errorCode=2 is compared.
        assertTrue(events[4].startsWith("failedToShow ShowFailed(errorCode=2"))
    }

    @Test
    fun `a rewarded ad earns its reward before it is dismissed`() {
        initialize()
        val params = mapOf("placement_name" to "REWARDED-1")
        val adapter = runBlocking { network.createRewardedAdapter(params, application, null) }.value()

        assertEquals(listOf("showed", "impression", "reward", "dismissed"), adapter.play(activity, rewarded = true).drop(1))
    }

    @Test
    fun `with avoid-in-use a placement another adapter holds is refused until that one is destroyed`() {
        initialize()
        // The avoid-in-use flag makes adapters on the same placement exclusive.
        val params = mapOf("placement_name" to "REWARDED-2", "adapter_hyprmx_avoid_in_use" to true)
        val holder = runBlocking { network.createRewardedAdapter(params, application, null) }.value()
        val other = runBlocking { network.createRewardedAdapter(params, application, null) }.value()

        // holder loads first and so holds REWARDED-2 from then on.
        holder.play(activity, rewarded = true)
        // other fails its load with ALREADY_LOADED while holder holds the placement, and records
        // nothing else.
        assertEquals(listOf("failedToLoad RequestFailed(errorCode=null, errorName=null, errorMessage=ALREADY_LOADED)"),
            other.play(activity, rewarded = true))

        // Destroying holder frees the placement, so the same other adapter now loads.
        holder.onDestroy()
        assertEquals("loaded distributor-1-REWARDED-2", other.play(activity, rewarded = true).first())
    }

    @Test
    fun `a banner load gives a view of its size`() {
        initialize()
        val adapter = runBlocking {
            network.createBannerAdapter(BannerSize.Mrec, mapOf("placement_name" to "BANNER-1"), application, WeakReference(activity))
        }.value()
        val listener = RecordingListener()
        adapter.loadListener = listener

        // The check follows load directly, with no looper idling: the result is already recorded
        // when load returns.
        adapter.load()

        assertEquals(listOf("loaded null"), listener.events)
        // The expected width is 300 scaled by the activity's display density and truncated to an
        // Int.
        assertEquals((300 * activity.resources.displayMetrics.density).toInt(), adapter.view!!.layoutParams.width)
    }
}
