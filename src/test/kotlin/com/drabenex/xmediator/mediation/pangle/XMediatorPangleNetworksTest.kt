/*
 * Robolectric tests for two Pangle networks that share one global `PAGSdk` configuration. The
 * waterfall network loads ads by `placement_id`. The bidding network follows a two-step path: a
 * bidder's `getBids` loads an ad and returns it as the single value in the bid params, then
 * `createXAdapter` renders that ad from those params. When the bid ad renders, the SDK logs a win
 * at the ad's price under the `PAGSdk` tag, and `assertWonAtItsBid` checks that log. Each test
 * initializes first, because the render adapters depend on the SDK having started.
 */
package com.drabenex.xmediator.mediation.pangle

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.PAGAd
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.mediation.RecordingListener
import com.drabenex.xmediator.mediation.play
import com.drabenex.xmediator.mediation.value
import com.x3mads.android.xmediator.core.api.ConsentUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class XMediatorPangleNetworksTest {

    private val application = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val waterfall = XMediatorPangleMediationNetwork()
    private val bidding = XMediatorPangleC2SNetwork()
    /**
     * The waterfall placement; the bidding render adapters reject it because it carries no bid ad.
     */
    private val loadParams = mapOf("placement_id" to "980001")
    private val slot = BidSlot("slot-7", null)
    private val noConsent = ConsentConfiguration(null, null, null)

    /**
     * The default params include `debug` "true"; the bidding test checks that this sets
     * `debugLog`.
     */
    private fun initialize(network: MediationNetwork, params: Map<String, Any?> = mapOf("app_id" to "pangle-app", "debug" to "true")) =
        runBlocking { network.initialize(params, application, null) }

    /** Loads the banner and, as the host does when it hears the load, shows its view, which must have the banner's width. */
    private fun BannerAdapter.loadAndShow(width: Int) = RecordingListener {
        // The listener runs this on every event, but the waterfall banner's only event is the
        // load. At that point the view must already exist with the expected width, and is attached
        // to the activity as the host would.
        assertEquals(width, view!!.layoutParams.width)
        activity.setContentView(view)
    }.also { listener ->
        loadListener = listener
        showListener = listener
        // `load()` comes last so both listeners are in place when the load callback fires.
        load()
    }

    @Test
    fun `the waterfall network initializes with the resolved consent and needs an app id`() {
        // Sets the additional-consent value read during initialize. With `ac_vendor_id` 3100, the
        // resolved `gdprConsent` is true even though has-user-consent is false.
        ConsentUtils.setTcfValues(null, null, "1~7.3100")
        val consent = mapOf(
            "ac_vendor_id" to "3100",
            "com_drabenex_xmediator_has_user_consent" to false,
            "com_drabenex_xmediator_do_not_sell" to true
        )
        // A missing `app_id` fails as `Initialization`, and so does a blank one.
        assertEquals(Either.Error(AdapterLoadError.Initialization), initialize(waterfall, consent))
        assertEquals(Either.Error(AdapterLoadError.Initialization), initialize(waterfall, consent + ("app_id" to " ")))
        assertEquals(Either.Success(Unit), initialize(waterfall, consent + ("app_id" to "pangle-app")))
        // `isInitialized` answers true with an empty map, so it does not depend on the params it
        // is given.
        assertEquals(Either.Success(true), runBlocking { waterfall.isInitialized(emptyMap(), application) })
        assertEquals(PAGConfig("pangle-app", false, true, gdprConsent = true, doNotSell = true), PAGSdk.config)

        // With the additional-consent value cleared, the same params resolve `gdprConsent` to
        // false, the has-user-consent value.
        ConsentUtils.setTcfValues(null, null, null)
        initialize(waterfall, consent + ("app_id" to "pangle-app"))
        assertEquals(false, PAGSdk.config?.gdprConsent)
    }

    @Test
    fun `a waterfall interstitial loads its placement and plays`() {
        initialize(waterfall)
        val adapter = runBlocking { waterfall.createInterstitialAdapter(loadParams, application, null) }.value()
        assertEquals(listOf("loaded null", "showed", "dismissed"), adapter.play(activity))
        // Params without a placement are rejected at creation.
        val noPlacement = runBlocking { waterfall.createInterstitialAdapter(emptyMap(), application, null) }
        assertEquals(Either.Error(AdapterLoadError.InvalidConfiguration), noPlacement)
    }

    @Test
    fun `a waterfall rewarded ad earns its reward before it is dismissed`() {
        initialize(waterfall)
        val adapter = runBlocking { waterfall.createRewardedAdapter(loadParams, application, null) }.value()
        assertEquals(listOf("loaded null", "showed", "reward", "dismissed"), adapter.play(activity, rewarded = true))
    }

    @Test
    fun `a waterfall banner gives its sized view on load and lets it go on destroy`() {
        initialize(waterfall)
        val adapter = runBlocking { waterfall.createBannerAdapter(BannerSize.Mrec, loadParams, application, null) }.value()
        assertEquals(listOf("loaded null"), adapter.loadAndShow(300).events)
        val view = adapter.view!!
        // `destroy` drops the adapter's view and removes it from the activity layout it was
        // attached to.
        adapter.destroy()
        assertNull(adapter.view)
        assertNull(view.parent)
    }

    @Test
    fun `the bidding network initializes the SDK with its app id`() {
        // An empty `app_id` fails in the bidding network too.
        assertEquals(Either.Error(AdapterLoadError.Initialization), initialize(bidding, mapOf("app_id" to "")))
        assertEquals(Either.Success(Unit), initialize(bidding, mapOf("app_id" to "pangle-bid", "debug" to "true")))
        assertEquals(Either.Success(true), runBlocking { bidding.isInitialized(emptyMap(), application) })
        // `debug` "true" reaches the shared SDK config as `debugLog` true.
        assertEquals(true, PAGSdk.config?.debugLog)
    }

    /** The bid is the loaded ad's price, and the render reports the win to the SDK at that price. */
    private fun assertWonAtItsBid(bid: BidderAdapterResponse) {
        // The bid params must hold exactly one value, the loaded `PAGAd`.
        val ad = bid.params.values.single() as PAGAd
        // The ad's price is a Double; the bid price is a Float, so the two are compared after
        // `toFloat()`.
        val price = ad.mediaExtraInfo["price"] as Double
        assertEquals(price.toFloat(), bid.price)
        // The most recent `PAGSdk` log line must be the win notice for this ad at this price, so
        // the check has to run after the render.
        assertEquals("$ad won at $price", ShadowLog.getLogsForTag("PAGSdk").last().msg)
    }

    /**
     * Unwraps the bidder, then the result of `getBids`, failing the test if either is an error.
     */
    private fun bid(bidder: Either<AdapterLoadError, BidderAdapter>) = runBlocking { bidder.value().getBids() }.value()

    @Test
    fun `a bidding banner bids, wins at its price and shows`() {
        initialize(bidding)
        // The bid's params go unchanged into the render adapter; that is how the adapter finds the
        // ad it has to show.
        val bid = bid(runBlocking { bidding.createBannerBidderAdapter(BannerBidderConfiguration(BannerSize.Phone, slot, noConsent)) })
        val adapter = runBlocking { bidding.createBannerAdapter(BannerSize.Phone, bid.params, application, null) }.value()
        assertEquals(listOf("loaded null"), adapter.loadAndShow(320).events)
        assertWonAtItsBid(bid)
    }

    @Test
    fun `a bidding interstitial bids, wins at its price and plays`() {
        initialize(bidding)
        val bid = bid(runBlocking { bidding.createInterstitialBidderAdapter(BidderConfiguration(slot, noConsent)) })
        val adapter = runBlocking { bidding.createInterstitialAdapter(bid.params, application, null) }.value()
        assertEquals(listOf("loaded null", "showed", "dismissed"), adapter.play(activity))
        assertWonAtItsBid(bid)
    }

    @Test
    fun `a bidding rewarded ad bids, wins at its price and earns its reward`() {
        initialize(bidding)
        val bid = bid(runBlocking { bidding.createVideoBidderAdapter(BidderConfiguration(slot, noConsent)) })
        val adapter = runBlocking { bidding.createRewardedAdapter(bid.params, application, null) }.value()
        assertEquals(listOf("loaded null", "showed", "reward", "dismissed"), adapter.play(activity, rewarded = true))
        assertWonAtItsBid(bid)
    }

    @Test
    fun `a bidding render without the bid in its params gives no_auction`() = runBlocking {
        val noAuction = Either.Error(AdapterLoadError.RequestFailed(errorMessage = "no_auction"))
        assertEquals(noAuction, bidding.createBannerAdapter(BannerSize.Phone, loadParams, application, null))
        assertEquals(noAuction, bidding.createInterstitialAdapter(loadParams, application, null))
        assertEquals(noAuction, bidding.createRewardedAdapter(loadParams, application, null))
    }
}
