/*
 * Runs an interstitial ad from an InterstitialRequest built before this adapter, through the
 * InterstitialAdapter base class hooks. onLoad creates an InterstitialAd on the application
 * context, attaches the listener and loads the request. isReady asks the ad whether it can show,
 * and onShowed displays it. The listener maps ad events to the loadListener and showListener it
 * reads from the base class. An impression reports both onShowed and onNetworkImpression, and
 * expiry is reported as a show failure.
 */
package com.drabenex.xmediator.mediation.stack.adapter.mediation

import android.app.Activity
import android.content.Context

import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.stack.utils.stack

import io.bidmachine.interstitial.InterstitialAd
import io.bidmachine.interstitial.InterstitialListener
import io.bidmachine.interstitial.InterstitialRequest
import io.bidmachine.utils.BMError

internal class StackInterstitialAdapter(
    private val interstitialRequest: InterstitialRequest,
    private val applicationContext: Context
) : InterstitialAdapter() {
    /**
     * Stays null until onLoad runs, so isReady, onShowed and onDestroy work without an ad before
     * then.
     */
    private var interstitialAd: InterstitialAd? = null

    override fun onLoad() {
        interstitialAd = InterstitialAd(applicationContext)

        interstitialAd?.also { interstitialAd ->
            interstitialAd.setListener(listener)
            interstitialAd.load(interstitialRequest)
        }
    }

    /**
     * Before onLoad the ad is null, so this gives false; after that it follows canShow().
     */
    override val isReady get() = interstitialAd?.canShow() ?: false

    override fun onShowed(activity: Activity) {
        // The activity is not passed to show(); the ad is shown from the instance created in
        // onLoad. If onLoad has not run, nothing happens.
        interstitialAd?.show()
    }

    override fun onDestroy() {
        // Releases both the request and the ad, if there is one.
        interstitialRequest.destroy()
        interstitialAd?.destroy()
    }

    /**
     * Set during construction, so it is ready before onLoad attaches it.
     */
    private val listener = object : InterstitialListener<InterstitialAd> {

        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            XMediatorLogger.debug(Category.stack) { "onLoaded" }
            loadListener?.onLoaded(interstitialRequest.auctionResult?.creativeId)
        }

        override fun onAdLoadFailed(interstitialAd: InterstitialAd, error: BMError) {
            XMediatorLogger.debug(Category.stack) { "onFailedToLoad: Interstitial ${error.code}-${error.message}" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(error.code, errorMessage = error.message))
        }

        override fun onAdImpression(interstitialAd: InterstitialAd) {
            XMediatorLogger.debug(Category.stack) { "onNetworkImpression" }
            // The impression doubles as the show signal, so onShowed is sent first and
            // onNetworkImpression right after it.
            showListener?.onShowed()
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked(interstitialAd: InterstitialAd) {
            XMediatorLogger.debug(Category.stack) { "onClicked" }
            showListener?.onClicked()
        }

        override fun onAdExpired(interstitialAd: InterstitialAd) {
            XMediatorLogger.warning(Category.stack) { "onAdExpired: ${interstitialRequest.auctionResult?.creativeFormat}-${interstitialRequest.auctionResult?.id}" }
            // Expiry fails the show with no code and the message "expired".
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(message = "expired"))
        }

        override fun onAdShowFailed(interstitialAd: InterstitialAd, error: BMError) {
            XMediatorLogger.error(Category.stack) { "onFailedToShow: Interstitial ${error.code}-${error.message}" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(error.code, error.message))
        }

        override fun onAdClosed(interstitialAd: InterstitialAd, finished: Boolean) {
            XMediatorLogger.debug(Category.stack) { "onDismissed" }
            // The finished flag is not passed on; onDismissed is sent whether or not the ad
            // finished.
            showListener?.onDismissed()
        }

    }

}
