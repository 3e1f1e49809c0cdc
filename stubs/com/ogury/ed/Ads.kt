// Stand-in for the Ogury SDK (not served here): its interstitial and opt-in video (rewarded) ads. A load fills
// once Ogury has started; a show plays displayed, impression, reward (opt-in video) and closed.
package com.ogury.ed

import android.content.Context
import com.ogury.core.OguryError
import com.ogury.sdk.Ogury

interface OguryInterstitialAdListener {
    fun onAdLoaded()
    fun onAdDisplayed()
    fun onAdImpression()
    fun onAdClicked()
    fun onAdClosed()
    fun onAdError(error: OguryError)
}

interface OguryOptinVideoAdListener : OguryInterstitialAdListener {
    fun onAdRewarded()
}

abstract class OguryAd<L : OguryInterstitialAdListener>(context: Context, val adUnitId: String) {
    private var listener: L? = null
    private var loaded = false

    fun setListener(listener: L?) {
        this.listener = listener
    }

    fun isLoaded(): Boolean = loaded

    fun load() {
        if (Ogury.assetKey == null) {
            return listener?.onAdError(OguryError(OguryError.SDK_NOT_STARTED, "Ogury is not started")) ?: Unit
        }
        loaded = true
        listener?.onAdLoaded()
    }

    /** Plays the loaded ad once; an ad that is not loaded fails. */
    fun show() {
        val listener = listener
        if (!loaded) return listener?.onAdError(OguryError(OguryError.AD_NOT_LOADED, "Ad $adUnitId is not loaded")) ?: Unit
        // All callbacks fire within this call; the real Ogury SDK shows the ad full screen and
        // reports closed only when the user dismisses it.
        loaded = false
        listener?.onAdDisplayed()
        listener?.onAdImpression()
        listener?.let { onPlayed(it) }
        listener?.onAdClosed()
    }

    protected open fun onPlayed(listener: L) {}
}

class OguryInterstitialAd(context: Context, adUnitId: String) : OguryAd<OguryInterstitialAdListener>(context, adUnitId)

class OguryOptinVideoAd(context: Context, adUnitId: String) : OguryAd<OguryOptinVideoAdListener>(context, adUnitId) {
    override fun onPlayed(listener: OguryOptinVideoAdListener) = listener.onAdRewarded()
}
