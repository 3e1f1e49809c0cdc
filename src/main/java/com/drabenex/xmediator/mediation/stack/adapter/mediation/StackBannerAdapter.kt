/*
 * Shows a banner for a BannerRequest that was built before this adapter. load creates a BannerView
 * on the application context, publishes it through view, attaches the listener and starts loading.
 * The listener then reports results to loadListener and showListener, which the host must set
 * beforehand to receive them. destroy releases the request and the view and clears view. Expiry is
 * only logged, and impressions go to onNetworkImpression alone.
 */
package com.drabenex.xmediator.mediation.stack.adapter.mediation

import android.content.Context
import android.view.View

import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.stack.utils.stack

import io.bidmachine.banner.BannerListener
import io.bidmachine.banner.BannerRequest
import io.bidmachine.banner.BannerView
import io.bidmachine.utils.BMError

internal class StackBannerAdapter(
    private val bannerRequest: BannerRequest,
    private val applicationContext: Context
) : BannerAdapter {
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    private var bannerView: BannerView? = null
    /**
     * Stays true, and impressions arrive through onAdImpression below as onNetworkImpression.
     */
    override var networkImpressionAware: Boolean = true

    override fun load() {
        // Each call creates a new BannerView and replaces the stored reference.
        bannerView = BannerView(applicationContext)
        // The host reads this same object to place the banner in its layout.
        view = bannerView

        bannerView?.also {
            // The listener is attached before load so that no early callback is missed.
            it.setListener(listener)
            it.load(bannerRequest)
        }
    }

    override fun destroy() {
        bannerRequest.destroy()
        bannerView?.destroy()
        // Clearing view keeps the host from reading a destroyed view.
        view = null
    }

    /**
     * This property is set during construction, so it already holds the listener when load runs,
     * even though it is declared after load.
     */
    private val listener = object : BannerListener<BannerView> {

        override fun onAdLoaded(bannerView: BannerView) {
            XMediatorLogger.debug(Category.stack) { "onLoaded" }
            // Passes the creative id from the request's auction result, or null when there is no
            // auction result.
            loadListener?.onLoaded(bannerRequest.auctionResult?.creativeId)
        }

        override fun onAdLoadFailed(bannerView: BannerView, error: BMError) {
            XMediatorLogger.debug(Category.stack) { "onFailedToLoad: Banner ${error.code}-${error.message}" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(error.code, errorMessage = error.message))
        }

        override fun onAdImpression(bannerView: BannerView) {
            XMediatorLogger.debug(Category.stack) { "onNetworkImpression" }
            // Only onNetworkImpression is reported here; there is no separate onShowed call for
            // banners.
            showListener?.onNetworkImpression()
        }

        override fun onAdShowFailed(bannerView: BannerView, error: BMError) {
            XMediatorLogger.error(Category.stack) { "onFailedToShow: Banner ${error.code}-${error.message}" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(error.code, error.message))
        }

        override fun onAdClicked(bannerView: BannerView) {
            XMediatorLogger.debug(Category.stack) { "onClicked" }
            showListener?.onClicked()
        }

        override fun onAdExpired(bannerView: BannerView) {
            // Expiry is only logged; neither listener is told.
            XMediatorLogger.warning(Category.stack) { "onAdExpired: ${bannerRequest.auctionResult?.creativeFormat}-${bannerRequest.auctionResult?.id}" }
        }

    }

}
