/*
 * Tests the Google Ad Manager network adapter. It covers how consent flags reach the Mobile Ads
 * request configuration and the ad request extras. It also covers the interstitial, rewarded, app
 * open, banner and native adapters, all built from one ad unit id. Each test initializes first
 * through the helper, which merges extra keys into the shared params. Full-screen formats are
 * driven by play, whose event list starts with a loaded entry carrying the ad unit id. The banner
 * and native cases use RecordingListener directly, with idleMainLooper so main-thread callbacks
 * land. The last test checks that a bad configuration returns before any global SDK state changes.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.RecordingListener
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleAdsSetup
import com.drabenex.xmediator.mediation.idleMainLooper
import com.drabenex.xmediator.mediation.play
import com.drabenex.xmediator.mediation.value
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.nativead.NativeAdView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class XMediatorGoogleAdManagerMediationNetworkTest {

    private val application = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val activityReference = WeakReference(activity)
    private val network = XMediatorGoogleAdManagerMediationNetwork()
    /**
     * One map serves both initialize and every adapter; the loaded creative id starts with
     * ad_unit_id.
     */
    private val params = mapOf("app_id" to "gam-app", "ad_unit_id" to "/6499/example")

    private fun initialize(extra: Map<String, Any?> = emptyMap()) =
        runBlocking { network.initialize(params + extra, application, activityReference) }

    @Test
    fun `initialize applies the consent and starts the SDK`() {
        // The child-directed and do-not-sell flags, checked below in the SDK's request
        // configuration and in the AdMob extras.
        val consent = mapOf("com_x3mads_xmediator_is_child_directed" to true, "com_drabenex_xmediator_do_not_sell" to true)

        assertEquals(Either.Success(Unit), initialize(consent))
        // An empty map is enough for isInitialized here; no id is compared.
        assertEquals(Either.Success(true), runBlocking { network.isInitialized(emptyMap(), application) })
        with(MobileAds.requestConfiguration) {
            assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, tagForChildDirectedTreatment)
            // The child-directed flag sets both the child-directed tag and the
            // under-age-of-consent tag.
            assertEquals(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE, tagForUnderAgeOfConsent)
        }
        // do_not_sell shows up as rdp = 1 in the AdMob network extras of the shared ad request
        // from GoogleAdsSetup.
        assertEquals(1, GoogleAdsSetup.adRequest().getNetworkExtrasBundle(AdMobAdapter::class.java)?.getInt("rdp"))
    }

    @Test
    fun `an interstitial shows once, and a second show does nothing`() {
        initialize()
        val adapter = runBlocking { network.createInterstitialAdapter(params, application, activityReference) }.value()
        val events = adapter.play(activity)
        // A second show after the ad was dismissed; the check below still expects events to end at
        // dismissed.
        adapter.onShowed(activity)

        // The creative id starts with the ad unit id and a hyphen; the rest varies, so only the
        // prefix is checked.
        assertTrue(events[0].startsWith("loaded /6499/example-"))
        assertEquals(listOf("showed", "impression", "dismissed"), events.drop(1))
    }

    @Test
    fun `a rewarded ad earns its reward before it is dismissed`() {
        initialize()
        val adapter = runBlocking { network.createRewardedAdapter(params, application, activityReference) }.value()

        // drop(1) skips the loaded entry, whose creative id varies.
        assertEquals(listOf("showed", "impression", "reward", "dismissed"), adapter.play(activity, rewarded = true).drop(1))
    }

    @Test
    fun `an app open ad plays through`() {
        initialize()
        val adapter = runBlocking { network.createAppOpenAdapter(params, application, activityReference) }.value()

        assertEquals(listOf("showed", "impression", "dismissed"), adapter.play(activity).drop(1))
    }

    @Test
    fun `a banner gives a view of the size asked for, counting its impression once shown`() {
        initialize()
        val adapter = runBlocking { network.createBannerAdapter(BannerSize.Mrec, params, application, activityReference) }.value()
        val listener = RecordingListener()
        adapter.loadListener = listener
        adapter.showListener = listener

        adapter.load()
        idleMainLooper()
        val view = adapter.view!!
        // Mrec gives the view's layout params a size of 300 by 250.
        assertEquals(300, view.layoutParams.width)
        assertEquals(250, view.layoutParams.height)
        activity.setContentView(view)
        idleMainLooper()
        // The impression is recorded only after the view is attached and the looper is drained.
        assertEquals("impression", listener.events.last())
    }

    @Test
    fun `a native ad gives a view with its headline`() {
        initialize()
        val adapter = runBlocking { network.createNativeAdapter(params, application, activityReference) }.value()
        val listener = RecordingListener()
        adapter.loadListener = listener

        adapter.load()
        idleMainLooper()
        // The native view must have its headline view bound.
        assertNotNull((adapter.view as NativeAdView).headlineView)
        // A native load records exactly one event, the loaded entry.
        assertTrue(listener.events.single().startsWith("loaded /6499/example-"))
    }

    @Test
    fun `params without an ad unit return their error before consent or setup are touched`() {
        // The request configuration is saved before the call so the test can show, by identity,
        // that nothing replaced it.
        val before = MobileAds.requestConfiguration
        val result = runBlocking {
            network.createBannerAdapter(BannerSize.Phone, mapOf("com_x3mads_xmediator_is_child_directed" to false), application, null)
        }

        assertEquals(Either.Error(AdapterLoadError.InvalidConfiguration), result)
        // assertSame requires the very same object, so the missing ad_unit_id must fail before the
        // child-directed flag is applied.
        assertSame(before, MobileAds.requestConfiguration)
    }
}
