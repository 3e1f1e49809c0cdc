/*
 * Loads one banner of the network SDK for a placement, with an optional bid payload, and forwards
 * the SDK's load, impression and click callbacks to the host listeners. Load creates the SDK view
 * and starts the request. The view is exposed only when the load succeeds, and destroy releases it
 * and clears both references.
 */
package com.drabenex.xmediator.mediation.facebook

import android.app.Application
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.facebook.utils.facebook
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView

/**
 * Banner adapter for Facebook: a 50 dp high banner, whose view is set once it has loaded.
 */
internal class FacebookBannerAdapter(
    private val application: Application,
    private val loadParams: FacebookLoadParams
) : BannerAdapter {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    /**
     * True because this adapter reports the SDK's own impression through
     * showListener.onNetworkImpression.
     */
    override var networkImpressionAware: Boolean = true

    /**
     * Holds the SDK view from load until destroy; view points at it only after a successful load.
     */
    private var adView: AdView? = null

    /**
     * One listener instance serves every load, so callbacks reach whatever host listeners are set
     * when they fire.
     */
    private val bannerListener = object : AdListener {
        override fun onAdLoaded(ad: Ad) {
            XMediatorLogger.info(Category.facebook) { "Banner.Loaded for: ${ad.placementId}" }
            // Publishing the view before onLoaded lets the host read it inside the loaded
            // callback.
            view = adView
            loadListener?.onLoaded()
        }

        override fun onError(ad: Ad, adError: AdError) {
            XMediatorLogger.info(Category.facebook) { "Banner.LoadOnError: Code ${adError.errorCode} - ${adError.errorMessage}" }
            // The SDK's code and message pass through unchanged, and view is left as it was.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(errorCode = adError.errorCode, errorMessage = adError.errorMessage)
            )
        }

        override fun onLoggingImpression(ad: Ad) {
            XMediatorLogger.info(Category.facebook) { "Banner.OnNetworkImpression for: ${ad.placementId}" }
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked(ad: Ad) {
            XMediatorLogger.debug(Category.facebook) { "Banner.OnClicked for: ${ad.placementId}" }
            showListener?.onClicked()
        }
    }

    override fun load() {
        // Each load creates a new view of fixed 50 dp height and replaces the held reference.
        adView = AdView(application, loadParams.placementId, AdSize.BANNER_HEIGHT_50).apply {
            loadAd(buildLoadAdConfig().withAdListener(bannerListener).withBid(loadParams.bidPayload).build())
        }
    }

    override fun destroy() {
        // A second destroy, or one before any load, finds no view and only clears the fields.
        adView?.destroy()
        adView = null
        view = null
    }
}
