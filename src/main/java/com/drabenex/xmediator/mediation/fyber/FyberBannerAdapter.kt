/*
 * Loads one banner for a spot through the SDK's ad spot and view controller. load wires the events
 * listener into a controller kept for the adapter's life, then creates a new spot holding that
 * controller and requests an ad. A successful request binds the controller into a new container
 * that becomes view and reports loaded with the creative id; a failed one reports the error name.
 * Impressions and clicks from the bound view come back through the controller's events listener.
 */
package com.drabenex.xmediator.mediation.fyber

import android.app.Application
import android.view.View
import android.widget.FrameLayout
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fyber.utils.fyber
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController
import com.fyber.inneractive.sdk.external.InneractiveErrorCode

/**
 * Banner of one spot. A filled spot is bound into a container, which becomes the view.
 */
class FyberBannerAdapter(
    private val loadParams: FyberLoadParams,
    private val application: Application
) : BannerAdapter {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    /**
     * True because the SDK's impression callback is forwarded as onNetworkImpression.
     */
    override var networkImpressionAware: Boolean = true

    /**
     * The spot of the latest load; null before load and after destroy.
     */
    private var adSpot: InneractiveAdSpot? = null
    /**
     * One controller is reused for every load and added to each new spot.
     */
    private val controller = InneractiveAdViewUnitController()

    override fun load() {
        // The events listener goes on the controller before the request, so impressions and clicks
        // from the bound view are delivered.
        controller.eventsListener = eventsListener
        adSpot = InneractiveAdSpotManager.get().createSpot().apply {
            addUnitController(controller)
            // Inside apply, an unqualified requestListener would name the spot's own property, so
            // the label picks the adapter's listener.
            requestListener = this@FyberBannerAdapter.requestListener
            requestAd(InneractiveAdRequest(loadParams.spotId))
        }
    }

    override fun destroy() {
        // Destroying the spot and clearing view leaves the host nothing to display; the controller
        // stays for a later load.
        adSpot?.destroy()
        adSpot = null
        view = null
    }

    private val requestListener = object : InneractiveAdSpot.RequestListener {
        override fun onInneractiveSuccessfulAdRequest(adSpot: InneractiveAdSpot) {
            XMediatorLogger.info(Category.fyber) { "Banner.Loaded for: ${loadParams.spotId}" }
            // The view is set only after a successful load, so it stays null after a load failure.
            view = FrameLayout(application).also { controller.bindView(it) }
            // The creative id of the filled spot goes to the host with the loaded event.
            loadListener?.onLoaded(adSpot.creativeId)
        }

        override fun onInneractiveFailedAdRequest(adSpot: InneractiveAdSpot, errorCode: InneractiveErrorCode) {
            XMediatorLogger.info(Category.fyber) { "Banner.LoadOnError: ${errorCode.name}" }
            // The SDK callback gives no message, so only the error code's name is passed.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = errorCode.name))
        }
    }

    private val eventsListener = object : InneractiveAdViewEventsListener {
        override fun onAdImpression(adSpot: InneractiveAdSpot) {
            XMediatorLogger.info(Category.fyber) { "Banner.OnNetworkImpression for: ${loadParams.spotId}" }
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked(adSpot: InneractiveAdSpot) {
            // Clicks are forwarded without a log line.
            showListener?.onClicked()
        }
    }
}
