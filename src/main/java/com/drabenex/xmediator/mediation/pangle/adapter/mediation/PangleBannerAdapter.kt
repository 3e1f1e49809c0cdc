/*
 * Loads a Pangle banner for the waterfall at the host's size and exposes it through the host's
 * banner contract. load starts the request. The load callback keeps the ad, attaches the
 * interaction listener and publishes the view, and only then calls onLoaded. Clicks and dismissals
 * then flow to showListener. destroy releases the ad and clears both references, so a later load
 * starts clean.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.mediation

import android.view.View
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.entities.PangleLoadParams
import com.drabenex.xmediator.mediation.pangle.utils.pangle

/**
 * Waterfall banner of the mediation banner size: its view is set before onLoaded. As with the
 * bidding banner, impressions are only logged.
 */
internal class PangleBannerAdapter(
    private val loadParams: PangleLoadParams,
    private val bannerSize: BannerSize
) : BannerAdapter {

    private val tag = "Banner"
    /**
     * Holds an ad only between a successful load and destroy; null otherwise.
     */
    private var bannerAd: PAGBannerAd? = null

    /**
     * False to match onAdShowed below, which reports nothing to showListener.
     */
    override var networkImpressionAware = false
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null

    override fun load() {
        XMediatorLogger.debug(Category.pangle) { "$tag: onLoad ${loadParams.placementId}" }
        // The host's width and height pass straight into PAGBannerSize; for example, 320 by 50 is
        // requested as 320 by 50.
        val request = PAGBannerRequest(PAGBannerSize(bannerSize.width, bannerSize.height))
        PAGBannerAd.loadAd(loadParams.placementId, request, object : PAGBannerAdLoadListener {
            override fun onError(code: Int, message: String?) {
                XMediatorLogger.warning(Category.pangle) { "$tag: load fail Code: $code Message: $message" }
                // The SDK's code and message pass through unchanged, so the host sees the
                // network's own failure reason.
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(code, errorMessage = message))
            }

            override fun onAdLoaded(ad: PAGBannerAd) {
                XMediatorLogger.info(Category.pangle) { "$tag: onAdLoaded" }
                bannerAd = ad
                // Attached at load time, since this adapter has no show step where it could be set
                // later.
                ad.setAdInteractionListener(interactionListener())
                view = ad.bannerView
                loadListener?.onLoaded()
            }
        })
    }

    override fun destroy() {
        // The null checks make a repeated destroy, or one before any load, do nothing.
        bannerAd?.destroy()
        bannerAd = null
        view = null
    }

    /**
     * A fresh object for each loaded ad. It reads showListener when each event fires, so a
     * listener set after load still receives events.
     */
    private fun interactionListener() = object : PAGBannerAdInteractionListener {
        override fun onAdClicked() {
            XMediatorLogger.debug(Category.pangle) { "$tag: onAdClicked" }
            showListener?.onClicked()
        }

        override fun onAdShowed() {
            XMediatorLogger.debug(Category.pangle) { "$tag: onAdShowed" }
        }

        override fun onAdDismissed() {
            XMediatorLogger.debug(Category.pangle) { "$tag: onAdDismissed" }
            showListener?.onDismissed()
        }
    }
}
