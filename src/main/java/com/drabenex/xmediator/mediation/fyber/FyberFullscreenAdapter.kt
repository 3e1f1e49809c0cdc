/*
 * Loads and shows interstitial or rewarded ads of one spot through the SDK's ad spot and
 * fullscreen controller. onLoad sets the events and reward listeners on a controller kept for the
 * adapter's life, then creates a new spot holding it and requests an ad. onShowed asks the
 * controller to show in the given activity. Load results come from the spot's request listener,
 * while show, impression, click, dismiss and show errors come from the controller's events
 * listener.
 */
package com.drabenex.xmediator.mediation.fyber

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.fyber.utils.fyber
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController

/**
 * Interstitial and rewarded ads of one spot. A reward that the SDK reports reaches the host's
 * rewardListener, which the host sets for rewarded ads.
 */
class FyberFullscreenAdapter(private val loadParams: FyberLoadParams) : FullscreenAdapter() {

    private var adSpot: InneractiveAdSpot? = null
    /**
     * One controller for the adapter's life, added to every new spot.
     */
    private val controller = InneractiveFullscreenUnitController()

    /**
     * False with no spot held, before load or after destroy; otherwise the spot decides.
     */
    override val isReady get() = adSpot?.isReady ?: false

    override fun onLoad() {
        // Both controller listeners are set again on every load, before the spot makes its
        // request.
        controller.eventsListener = eventsListener
        // A lambda for the SDK's single-method reward interface; it logs each reported reward and
        // forwards it.
        controller.rewardedListener = InneractiveFullScreenAdRewardedListener {
            XMediatorLogger.debug(Category.fyber) { "Fullscreen.OnRewarded for: ${loadParams.spotId}" }
            rewardListener?.onEarnReward()
        }
        // Each load creates a fresh spot and replaces any earlier one held here.
        adSpot = InneractiveAdSpotManager.get().createSpot().apply {
            addUnitController(controller)
            // Inside apply, an unqualified requestListener would name the spot's own property, so
            // the label picks the adapter's listener.
            requestListener = this@FyberFullscreenAdapter.requestListener
            requestAd(InneractiveAdRequest(loadParams.spotId))
        }
    }

    override fun onShowed(activity: Activity) {
        // Shows through the controller attached to the current spot, in the activity the host
        // passes.
        controller.show(activity)
    }

    override fun onDestroy() {
        // Destroys the spot so isReady reads false; the controller and its listeners stay for a
        // later load.
        adSpot?.destroy()
        adSpot = null
    }

    private val requestListener = object : InneractiveAdSpot.RequestListener {
        override fun onInneractiveSuccessfulAdRequest(adSpot: InneractiveAdSpot) {
            XMediatorLogger.info(Category.fyber) { "Fullscreen.Loaded for: ${loadParams.spotId}" }
            loadListener?.onLoaded(adSpot.creativeId)
        }

        override fun onInneractiveFailedAdRequest(adSpot: InneractiveAdSpot, errorCode: InneractiveErrorCode) {
            XMediatorLogger.info(Category.fyber) { "Fullscreen.LoadOnError: ${errorCode.name}" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = errorCode.name))
        }
    }

    private val eventsListener = object : InneractiveFullscreenAdEventsListener {
        // The SDK's impression is the moment the ad is shown.
        override fun onAdImpression(adSpot: InneractiveAdSpot) {
            XMediatorLogger.info(Category.fyber) { "Fullscreen.OnShowed for: ${loadParams.spotId}" }
            // Shown is reported before the network impression, and both come from this one
            // callback.
            showListener?.onShowed()
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked(adSpot: InneractiveAdSpot) {
            // Clicks are forwarded without a log line.
            showListener?.onClicked()
        }

        override fun onAdDismissed(adSpot: InneractiveAdSpot) {
            XMediatorLogger.debug(Category.fyber) { "Fullscreen.OnDismissed for: ${loadParams.spotId}" }
            // Dismiss leaves the spot in place; the host still calls onDestroy.
            showListener?.onDismissed()
        }

        // The spot may arrive null here and is not used. Errors in this state are reported as show
        // failures with the code's name as message, while load failures come through the request
        // listener.
        override fun onAdEnteredErrorState(adSpot: InneractiveAdSpot?, errorCode: InneractiveErrorCode) {
            XMediatorLogger.error(Category.fyber) { "Fullscreen.ShowOnError: ${errorCode.name}" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(message = errorCode.name))
        }
    }
}
