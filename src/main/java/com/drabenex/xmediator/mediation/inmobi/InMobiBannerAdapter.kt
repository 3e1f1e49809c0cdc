/*
 * Adapts an InMobi banner to the mediator's banner contract. load builds a new InMobiBanner for
 * the placement, sizes it from the requested BannerSize, attaches the listener object and exposes
 * the banner as view. It then requests an ad, either with the bid response bytes or as a plain
 * request. The listener turns InMobi load, click, impression and display callbacks into
 * loadListener and showListener calls, and logs the rest. destroy releases whatever banner load
 * created and clears view.
 */
package com.drabenex.xmediator.mediation.inmobi

import android.content.Context
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.inmobi.utils.inMobi
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.listeners.BannerAdEventListener

class InMobiBannerAdapter(
    private val applicationContext: Context,
    private val inMobiLoadParams: InMobiLoadParams,
    private val bannerSize: BannerSize
) : BannerAdapter {

    /**
     * Stays null until load runs; destroy reads it through a safe call, so destroy without a prior
     * load only clears view.
     */
    private var inMobiBanner: InMobiBanner? = null

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    /**
     * Declares that impressions come from the network itself, which onAdImpression forwards as
     * onNetworkImpression.
     */
    override var networkImpressionAware: Boolean = true

    override fun load() {
        XMediatorLogger.debug(Category.inMobi) { "onLoad" }
        inMobiBanner = InMobiBanner(applicationContext, inMobiLoadParams.placementId)
        inMobiBanner?.setBannerSize(bannerSize.width, bannerSize.height)
        // bannerListener is declared further down, but as a property it is built during
        // construction, so it is already set whenever load runs.
        inMobiBanner?.setListener(bannerListener)
        // The view is published before any ad arrives, so the caller holds the banner instance
        // while the request is in flight.
        view = inMobiBanner

        // A bid response means a bidding load; otherwise a regular waterfall load
        inMobiLoadParams.bidResponse
            ?.let { inMobiBanner?.load(it.toByteArray()) }
            ?: run { inMobiBanner?.load() }
    }

    override fun destroy() {
        XMediatorLogger.debug(Category.inMobi) { "onDestroy" }
        // inMobiBanner keeps its reference after destroy; a following load replaces it with a
        // fresh banner.
        inMobiBanner?.destroy()
        view = null
    }

    /**
     * The callbacks read loadListener and showListener at the moment each event fires, so
     * listeners assigned after load still receive events, and a null listener drops the event.
     */
    private val bannerListener = object : BannerAdEventListener() {

        override fun onAdLoadSucceeded(banner: InMobiBanner, info: AdMetaInfo) {
            XMediatorLogger.debug(Category.inMobi) { "onAdLoaded placementId:${inMobiLoadParams.placementId}" }
            // The SDK's creative id becomes the load info passed to the mediator.
            loadListener?.onLoaded(AdapterLoadInfo(info.creativeID))
        }

        override fun onAdLoadFailed(banner: InMobiBanner, status: InMobiAdRequestStatus) {
            XMediatorLogger.warning(Category.inMobi) {
                "onFailedToLoad placementId ${inMobiLoadParams.placementId}: with code ${status.statusCode} -> ${status.message}"
            }
            // The numeric status code travels as a string error name with the network's message.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorName = status.statusCode.toString(),
                    errorMessage = status.message
                )
            )
        }

        override fun onAdClicked(banner: InMobiBanner, params: MutableMap<Any?, Any?>?) {
            XMediatorLogger.debug(Category.inMobi) { "onAdClicked placementId:${inMobiLoadParams.placementId}" }
            showListener?.onClicked()
        }

        override fun onAdImpression(banner: InMobiBanner) {
            XMediatorLogger.debug(Category.inMobi) { "onImpressionRecorded placementId:${inMobiLoadParams.placementId}" }
            showListener?.onNetworkImpression()
        }

        // Fetch and payload callbacks only log; the load outcome reaches loadListener solely
        // through onAdLoadSucceeded and onAdLoadFailed.
        override fun onAdFetchSuccessful(banner: InMobiBanner, info: AdMetaInfo) {
            XMediatorLogger.debug(Category.inMobi) { "onAdFetchSuccessful placementId:${inMobiLoadParams.placementId}" }
        }

        override fun onRequestPayloadCreated(payload: ByteArray?) {
            XMediatorLogger.debug(Category.inMobi) { "onRequestPayloadCreated placementId:${inMobiLoadParams.placementId}" }
        }

        override fun onRequestPayloadCreationFailed(status: InMobiAdRequestStatus) {
            XMediatorLogger.debug(Category.inMobi) { "onRequestPayloadCreationFailed placementId:${inMobiLoadParams.placementId}" }
        }

        // A fetch failure is logged at debug level only and does not call onFailedToLoad here.
        override fun onAdFetchFailed(banner: InMobiBanner, status: InMobiAdRequestStatus) {
            XMediatorLogger.debug(Category.inMobi) { "onAdFetchFailed placementId:${inMobiLoadParams.placementId}" }
        }

        override fun onAdDismissed(banner: InMobiBanner) {
            XMediatorLogger.debug(Category.inMobi) { "onAdDismissed placementId:${inMobiLoadParams.placementId}" }
        }

        override fun onUserLeftApplication(banner: InMobiBanner) {
            XMediatorLogger.debug(Category.inMobi) { "onUserLeftApplication placementId:${inMobiLoadParams.placementId}" }
        }

        override fun onRewardsUnlocked(banner: InMobiBanner, rewards: MutableMap<Any?, Any?>?) {
            XMediatorLogger.debug(Category.inMobi) { "onRewardsUnlocked placementId:${inMobiLoadParams.placementId}" }
        }

        // Display is the only callback mapped to onShowed, and unlike the others it writes no log
        // entry.
        override fun onAdDisplayed(banner: InMobiBanner) {
            showListener?.onShowed()
        }
    }
}
