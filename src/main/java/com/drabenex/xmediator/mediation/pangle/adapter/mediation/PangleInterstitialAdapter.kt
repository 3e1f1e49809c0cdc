/*
 * Loads a Pangle interstitial placement for the waterfall and drives it through the host's
 * fullscreen lifecycle. A successful onLoad stores the ad, which makes isReady true. onShowed
 * attaches the interaction listener and shows the ad; onDestroy detaches the listener and drops
 * the ad. Show events reach the host only through the listener attached in onShowed.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.mediation

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.entities.PangleLoadParams
import com.drabenex.xmediator.mediation.pangle.utils.pangle

/**
 * Waterfall interstitial: loads the placement and shows the loaded ad.
 */
internal class PangleInterstitialAdapter(private val loadParams: PangleLoadParams) : InterstitialAdapter() {

    private val tag = "Interstitial"
    /**
     * Set by a successful load and cleared only by onDestroy.
     */
    private var interstitialAd: PAGInterstitialAd? = null

    /**
     * True from a successful load until onDestroy; a failed load leaves it false.
     */
    override val isReady: Boolean
        get() = interstitialAd != null

    override fun onLoad() {
        XMediatorLogger.debug(Category.pangle) { "$tag: onLoad ${loadParams.placementId}" }
        // A default request: the placement id alone selects the ad.
        val request = PAGInterstitialRequest()
        PAGInterstitialAd.loadAd(loadParams.placementId, request, object : PAGInterstitialAdLoadListener {
            override fun onError(code: Int, message: String?) {
                XMediatorLogger.warning(Category.pangle) { "$tag: load fail Code: $code Message: $message" }
                // Passes the SDK's code and message on unchanged; the ad stays null, so isReady
                // stays false.
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(code, errorMessage = message))
            }

            override fun onAdLoaded(ad: PAGInterstitialAd) {
                XMediatorLogger.info(Category.pangle) { "$tag: onAdLoaded" }
                // Stored before onLoaded, so the host sees isReady as true when it reacts to the
                // callback.
                interstitialAd = ad
                loadListener?.onLoaded()
            }
        })
    }

    override fun onShowed(activity: Activity) {
        // With no loaded ad this does nothing, and no listener hears of it.
        interstitialAd?.run {
            // Set before show, so the first show event is not missed.
            adInteractionListener = interactionListener()
            show(activity)
        }
    }

    override fun onDestroy() {
        // Detached first, so the dropped ad can no longer call into this adapter's listeners.
        interstitialAd?.adInteractionListener = null
        interstitialAd = null
    }

    /**
     * Each callback forwards to showListener as it is at that moment.
     */
    private fun interactionListener() = object : PAGInterstitialAdInteractionListener {
        override fun onAdShowed() {
            XMediatorLogger.debug(Category.pangle) { "$tag: onAdShowed" }
            showListener?.onShowed()
        }

        override fun onAdClicked() {
            XMediatorLogger.debug(Category.pangle) { "$tag: onAdClicked" }
            showListener?.onClicked()
        }

        override fun onAdDismissed() {
            XMediatorLogger.debug(Category.pangle) { "$tag: onAdDismissed" }
            showListener?.onDismissed()
        }
    }
}
