/*
 * Renders a Pangle banner that has already won a bid. load reports the win with the ad's own
 * price, wires up interaction callbacks, exposes the banner view and signals loaded, all
 * synchronously and without a new request. Clicks and dismissals are forwarded to showListener,
 * while show events are only logged.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import android.view.View
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.utils.pangleBidding

internal class PangleBannerC2SRender(
    private var bannerAd: PAGBannerAd
) : BannerAdapter {

    private val tag = "Banner"

    override var networkImpressionAware = false
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null

    override fun load() {
        // The price is read from mediaExtraInfo the same way as in the bid adapter, so a missing
        // or non-Double entry makes win be called with null.
        val price = bannerAd.mediaExtraInfo["price"] as? Double
        bannerAd.win(price)

        // The interaction listener and view are set before onLoaded, so a listener reading view
        // synchronously sees the banner.
        bannerAd.setAdInteractionListener(interactionListener())
        view = bannerAd.bannerView
        loadListener?.onLoaded()
    }

    /**
     * Destroys the Pangle ad, but view still holds the banner view afterward.
     */
    override fun destroy() =
        bannerAd.destroy()

    private fun interactionListener() = object : PAGBannerAdInteractionListener {
        override fun onAdClicked() {
            XMediatorLogger.debug(Category.pangleBidding) { "$tag: onAdClicked" }
            showListener?.onClicked()
        }

        override fun onAdShowed() {
            XMediatorLogger.debug(Category.pangleBidding) { "$tag: onAdShowed" }
        }

        override fun onAdDismissed() {
            XMediatorLogger.debug(Category.pangleBidding) { "$tag: onAdDismissed" }
            showListener?.onDismissed()
        }
    }
}
