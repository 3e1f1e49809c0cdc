/*
 * Robolectric tests for the network adapter built on BidMachine. `initialize` needs a `seller_id`
 * and pushes test mode, store URL and consent into the global `BidMachine` state, which
 * `privacy()` reads back. A bidder's `getBids` produces params holding a request object that has
 * gone through an auction. The format adapters accept only such requests and drive them through
 * load and show. Bidders refuse to be created until initialize has succeeded.
 */
package com.drabenex.xmediator.mediation.stack

import android.app.Activity
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.mediation.RecordingListener
import com.drabenex.xmediator.mediation.idleMainLooper
import com.drabenex.xmediator.mediation.value
import io.bidmachine.BidMachine
import io.bidmachine.interstitial.InterstitialRequest
import io.bidmachine.rewarded.RewardedRequest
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
class XMediatorStackMediationNetworkTest {

    private val application = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val network = XMediatorStackMediationNetwork()
    /**
     * One listener records every event within a test. JUnit makes a new instance per test, so the
     * list starts empty each time.
     */
    private val listener = RecordingListener()
    private val noConsent = ConsentConfiguration(null, null, null)

    private fun initialize(params: Map<String, Any?> = mapOf("seller_id" to "seller-1")) =
        runBlocking { network.initialize(params, application, WeakReference(activity)) }

    private fun bannerBid(size: BannerSize, consent: ConsentConfiguration = noConsent) = runBlocking {
        network.createBannerBidderAdapter(BannerBidderConfiguration(size, BidSlot("bid-1", null), consent)).value().getBids()
    }.value()

    /**
     * The slot's `BidType` decides the creative format that the interstitial request asks for.
     */
    private fun bid(type: BidType?) = runBlocking {
        network.createInterstitialBidderAdapter(BidderConfiguration(BidSlot("bid-1", type), noConsent)).value().getBids()
    }.value()

    /**
     * Snapshot order: GDPR subject, consent given, US privacy string, COPPA status.
     */
    private fun privacy() = BidMachine.run { listOf(subjectToGdpr, consentGiven, usPrivacyString, coppaStatus) }

    @Test
    fun `initialize needs a seller id and sets test mode, store url and consent, and bidders wait for it`() {
        // Before initialize, bidder creation fails with `InvalidConfiguration`.
        val beforeInit = runBlocking { network.createInterstitialBidderAdapter(BidderConfiguration(BidSlot("b", null), noConsent)) }
        assertEquals(Either.Error(AdapterLoadError.InvalidConfiguration), beforeInit)
        // Without `seller_id`, initialize fails as `Initialization`.
        assertEquals(Either.Error(AdapterLoadError.Initialization), initialize(emptyMap()))

        val params = mapOf(
            "seller_id" to "seller-1", "test" to "true", "store_url" to "https://store/app",
            "com_drabenex_xmediator_has_user_consent" to true, "com_drabenex_xmediator_do_not_sell" to true,
            "com_x3mads_xmediator_is_child_directed" to false, "com_drabenex_xmediator_economic_area" to "eea"
        )
        assertEquals(Either.Success(Unit), initialize(params))
        assertEquals(Either.Success(true), runBlocking { network.isInitialized(emptyMap(), application) })
        assertTrue(BidMachine.testMode)
        assertEquals("https://store/app", BidMachine.targetingParams?.storeUrl)
        // The values traced from the params: economic area "eea" gives a GDPR subject of true,
        // has-user-consent true gives consent given true, child-directed false gives a COPPA
        // status of false, and together with do-not-sell true the US string is "1YY-".
        assertEquals(listOf(true, true, "1YY-", false), privacy())

        // A bidder's consent has no economic area; its null flags leave the SDK's as they were.
        bannerBid(BannerSize.Phone, ConsentConfiguration(null, false, null))
        // The bidder's false flag changes only the third character of the US string, from Y to N.
        assertEquals(listOf(true, true, "1YN-", false), privacy())
    }

    @Test
    fun `a banner bid loads a view that counts its impression when shown`() {
        initialize()
        val bid = bannerBid(BannerSize.Mrec)
        // The banner bid must carry a positive price.
        assertTrue(bid.price!! > 0)
        val adapter = runBlocking { network.createBannerAdapter(BannerSize.Mrec, bid.params, application, null) }.value()
        adapter.apply { loadListener = listener; showListener = listener }

        adapter.load()
        // Attaching the view and idling the main looper lets the impression that is posted on
        // display run before `destroy`.
        activity.setContentView(adapter.view)
        idleMainLooper()
        adapter.destroy()

        // The load event names the requested size.
        assertTrue(listener.events[0].contains("Banner_300x250"))
        // After the load the only event is one impression; a banner records no show or dismiss
        // here.
        assertEquals(listOf("impression"), listener.events.drop(1))
        assertEquals(null, adapter.view)
    }

    @Test
    fun `an interstitial bid asks for the content type of its slot, loads and shows once`() {
        initialize()
        // Maps each slot type to the format its request asks for: MRAID to Static, VAST to Video,
        // none to All.
        val formats = listOf(BidType.MRAID, BidType.VAST, null).map { type ->
            (bid(type).params["interstitial_request"] as InterstitialRequest).auctionResult!!.creativeFormat
        }
        assertEquals(listOf("Static", "Video", "All"), formats)

        val adapter = runBlocking { network.createInterstitialAdapter(bid(null).params, application, null) }.value()
        adapter.apply { loadListener = listener; showListener = listener }
        adapter.onLoad()
        assertTrue(adapter.isReady)
        adapter.onShowed(activity)
        adapter.onShowed(activity)

        // Index 0 is the load event. The next three are the first show; the fifth comes from the
        // second show, which fails.
        assertEquals(listOf("showed", "impression", "dismissed"), listener.events.subList(1, 4))
        assertTrue(listener.events[4].startsWith("failedToShow ShowFailed"))
    }

    @Test
    fun `a rewarded bid rewards before dismissal, and params need a request that won its auction`() {
        initialize()
        // The slot id becomes the request's placement, which is why the load event contains
        // "PLACEMENT-1".
        val bid = runBlocking { network.createVideoBidderAdapter(BidderConfiguration(BidSlot("PLACEMENT-1", null), noConsent)).value().getBids() }
        val adapter = runBlocking { network.createRewardedAdapter(bid.value().params, application, null) }.value()
        adapter.apply { loadListener = listener; showListener = listener; rewardListener = listener }
        adapter.onLoad()
        adapter.onShowed(activity)

        assertTrue(listener.events[0].contains("PLACEMENT-1"))
        assertEquals(listOf("showed", "impression", "reward", "dismissed"), listener.events.drop(1))
        // Params with no request are rejected as `InvalidConfiguration`.
        assertEquals(Either.Error(AdapterLoadError.InvalidConfiguration), runBlocking { network.createRewardedAdapter(emptyMap(), application, null) })
        // A request that was built but never auctioned is present yet fails with `no_auction`.
        val unrequested = mapOf("rewarded_request" to RewardedRequest.Builder().build())
        assertEquals(
            Either.Error(AdapterLoadError.RequestFailed(errorName = "no_auction")),
            runBlocking { network.createRewardedAdapter(unrequested, application, null) }
        )
    }
}
