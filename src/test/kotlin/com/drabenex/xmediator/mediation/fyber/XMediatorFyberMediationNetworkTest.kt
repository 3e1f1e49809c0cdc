/*
 * Tests the Fyber network adapter: consent and COPPA handling in initialize, the app-id check
 * behind isInitialized, and the interstitial, rewarded and banner adapters chosen by spot id.
 * Consent comes from two places: the TCF values stored through ConsentUtils, and flags in the
 * params map. The tests read what initialize wrote into InneractiveAdManager. Calls run in
 * runBlocking on the test thread, and idleMainLooper runs after each adapter step so that
 * main-thread callbacks reach the RecordingListener. ConsentUtils and InneractiveAdManager are
 * global, so the order of the initialize calls within a test decides what each assertion sees.
 */
package com.drabenex.xmediator.mediation.fyber

import android.app.Activity
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.RecordingListener
import com.drabenex.xmediator.mediation.idleMainLooper
import com.drabenex.xmediator.mediation.play
import com.drabenex.xmediator.mediation.value
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.x3mads.android.xmediator.core.api.ConsentUtils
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
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class XMediatorFyberMediationNetworkTest {

    private val application = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val network = XMediatorFyberMediationNetwork()
    /**
     * The app id becomes the first part of each creative id reported on load, as in
     * fyber-app-SPOT-1.
     */
    private val appParams = mapOf("app_id" to "fyber-app")

    private fun initialize(params: Map<String, Any?> = appParams) =
        runBlocking { network.initialize(params, application, WeakReference(activity)) }

    private fun isInitialized(params: Map<String, Any?>) = runBlocking { network.isInitialized(params, application) }

    @Test
    fun `initialize applies the consent, and isInitialized holds for the same app id only`() {
        // Stores the TC string TC-1, which the assertions below expect initialize to copy into
        // gdprConsentString.
        ConsentUtils.setTcfValues("TC-1", "0001", null)
        val params = appParams + mapOf(
            "tcf_vendor_id" to "4",
            "com_drabenex_xmediator_do_not_sell" to true,
            "com_x3mads_xmediator_is_child_directed" to true
        )

        // Before any initialize, isInitialized answers false rather than an error.
        assertEquals(Either.Success(false), isInitialized(params))
        // A blank app id is rejected as InvalidConfiguration.
        assertEquals(Either.Error(AdapterLoadError.InvalidConfiguration), initialize(mapOf("app_id" to " ")))
        assertEquals(Either.Success(Unit), initialize(params))
        assertEquals("TC-1", InneractiveAdManager.gdprConsentString)
        // A do_not_sell of true gives 1YY-; the next test shows that false gives 1YN- and a
        // missing key gives 1---.
        assertEquals("1YY-", InneractiveAdManager.usPrivacyString)
        assertTrue(InneractiveAdManager.appliesToCoppa)
        assertEquals(Either.Success(true), isInitialized(params))
        // After initializing with fyber-app, any other app id is a ReInitialization error rather
        // than false.
        assertEquals(Either.Error(AdapterLoadError.ReInitialization), isInitialized(params + ("app_id" to "other-app")))
    }

    @Test
    fun `only a consent reset clears a GDPR string that no new TC string replaces`() {
        ConsentUtils.setTcfValues("TC-1", null, null)
        initialize(appParams + ("com_drabenex_xmediator_do_not_sell" to false))
        assertEquals("1YN-", InneractiveAdManager.usPrivacyString)

        // Clearing the stored TCF values does not clear the SDK's GDPR string: initialize keeps
        // TC-1 unless reset_consent is passed.
        ConsentUtils.setTcfValues(null, null, null)
        initialize()
        assertEquals("TC-1", InneractiveAdManager.gdprConsentString)
        // With no do_not_sell key the US privacy string goes back to 1---, unlike the GDPR string.
        assertEquals("1---", InneractiveAdManager.usPrivacyString)
        initialize(appParams + ("reset_consent" to true))
        // With reset_consent and no TC string stored, gdprConsentString is cleared to null.
        assertNull(InneractiveAdManager.gdprConsentString)
    }

    @Test
    fun `an interstitial loads its spot, plays once, and fails a second show`() {
        initialize()
        val adapter = runBlocking {
            network.createInterstitialAdapter(mapOf("spot_id" to "SPOT-1"), application, WeakReference(activity))
        }.value()
        val listener = RecordingListener()
        adapter.loadListener = listener
        adapter.showListener = listener

        adapter.onLoad()
        idleMainLooper()
        // isReady is true as soon as the load callback has run.
        assertTrue(adapter.isReady)
        adapter.onShowed(activity)
        idleMainLooper()
        assertFalse(adapter.isReady)
        adapter.onShowed(activity)
        idleMainLooper()

        // The creative id is the app id and the spot id joined by a hyphen.
        assertEquals(listOf("loaded fyber-app-SPOT-1", "showed", "impression", "dismissed"), listener.events.take(4))
        // A second show of a spent ad reports ShowFailed instead of playing again.
        assertTrue(listener.events[4].startsWith("failedToShow ShowFailed"))
    }

    @Test
    fun `a rewarded ad earns its reward before it is dismissed`() {
        initialize()
        val params = mapOf("spot_id" to "SPOT-2")
        // A null activity reference is accepted when the adapter is created; the activity is given
        // only when showing.
        val adapter = runBlocking { network.createRewardedAdapter(params, application, null) }.value()

        // The returned list covers the load as well as the show, as the expected events show.
        val events = adapter.play(activity, rewarded = true)
        assertEquals(listOf("loaded fyber-app-SPOT-2", "showed", "impression", "reward", "dismissed"), events)
    }

    @Test
    fun `a banner gives its view on load, counts an impression when shown, and lets it go on destroy`() {
        initialize()
        val adapter = runBlocking {
            network.createBannerAdapter(BannerSize.Phone, mapOf("spot_id" to "SPOT-3"), application, null)
        }.value()
        val listener = RecordingListener()
        adapter.loadListener = listener
        adapter.showListener = listener

        adapter.load()
        idleMainLooper()
        // Attaching the view to the activity is what triggers the impression.
        activity.setContentView(adapter.view!!)
        idleMainLooper()
        assertEquals(listOf("loaded fyber-app-SPOT-3", "impression"), listener.events)

        adapter.destroy()
        // destroy releases the view, so view reads null afterwards.
        assertNull(adapter.view)
    }

    @Test
    fun `an adapter needs a spot id`() {
        // With no spot_id the factory fails with InvalidConfiguration, even though initialize has
        // not run in this test.
        val result = runBlocking { network.createInterstitialAdapter(emptyMap(), application, null) }
        assertEquals(Either.Error(AdapterLoadError.InvalidConfiguration), result)
    }
}
