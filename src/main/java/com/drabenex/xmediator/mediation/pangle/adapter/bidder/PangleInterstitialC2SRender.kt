/*
 * Wraps a Pangle interstitial ad object, handed in through the constructor, so the mediation layer
 * can drive it through the InterstitialAdapter lifecycle. onLoad reports the bid win with the ad's
 * own price and signals loaded at once, because no request is made here. onShowed attaches an
 * interaction listener and shows the ad, and that listener relays shown, clicked and dismissed
 * events to showListener. onDestroy detaches the listener again.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import android.app.Activity

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.utils.pangleBidding

internal class PangleInterstitialC2SRender(private var interstitialAd: PAGInterstitialAd) :
    InterstitialAdapter() {

    private val tag = "Interstitial"

    /**
     * Returns true unconditionally, because this class keeps no load or show state of its own.
     */
    override val isReady: Boolean
        get() = true

    override fun onLoad() {
        // The price is read from mediaExtraInfo under "price". If the key is missing or holds
        // something other than a Double, the safe cast yields null and win receives null.
        interstitialAd.win(interstitialAd.mediaExtraInfo["price"] as? Double)
        loadListener?.onLoaded()
    }

    override fun onShowed(activity: Activity) {
        // A new listener object is built on every show and replaces any earlier one; onDestroy
        // sets it back to null.
        interstitialAd.adInteractionListener = interactionListener()
        interstitialAd.show(activity)
    }

    override fun onDestroy() {
        XMediatorLogger.debug(Category.pangleBidding) { "$tag: onDestroy" }
        interstitialAd.adInteractionListener = null
    }

    private fun interactionListener() = object : PAGInterstitialAdInteractionListener {
        override fun onAdShowed() {
            XMediatorLogger.debug(Category.pangleBidding) { "$tag: onAdShowed" }
            showListener?.onShowed()
        }

        override fun onAdClicked() {
            XMediatorLogger.debug(Category.pangleBidding) { "$tag: onAdClicked" }
            showListener?.onClicked()
        }

        override fun onAdDismissed() {
            XMediatorLogger.debug(Category.pangleBidding) { "$tag: onAdDismissed" }
            showListener?.onDismissed()
        }
    }
}
