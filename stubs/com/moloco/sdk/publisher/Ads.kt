// Stand-in for the Moloco ads SDK (not served here): its ads. A load fills from a non-blank bid response; a
// full-screen show plays shown, reward (rewarded) and hidden once; a banner is shown when it is attached to a
// window. Callbacks come synchronously.
package com.moloco.sdk.publisher

import android.content.Context
import android.view.View
import android.view.ViewGroup

class MolocoAd

class MolocoAdError(val errorType: ErrorType, val description: String) {
    enum class ErrorType { AD_LOAD_FAILED, AD_SHOW_ERROR_NOT_LOADED }

    enum class AdCreateError(val errorCode: Int, val description: String) {
        SDK_NOT_INITIALIZED(1001, "The SDK is not initialized")
    }
}

interface AdLoad {
    fun load(bidResponse: String?, listener: Listener)

    interface Listener {
        fun onAdLoadSuccess(ad: MolocoAd)
        fun onAdLoadFailed(error: MolocoAdError)
    }
}

interface AdShowListener {
    fun onAdShowSuccess(ad: MolocoAd)
    fun onAdShowFailed(error: MolocoAdError)
    fun onAdHidden(ad: MolocoAd)
    fun onAdClicked(ad: MolocoAd)
}

interface BannerAdShowListener : AdShowListener

interface InterstitialAdShowListener : AdShowListener

interface RewardedInterstitialAdShowListener : AdShowListener {
    fun onUserRewarded(ad: MolocoAd)
}

/** Fills from a non-blank bid response; answers whether it did. */
private fun loadBid(bidResponse: String?, listener: AdLoad.Listener): Boolean {
    // Any non-blank string fills here, at once and without parsing; the real Moloco SDK reads the
    // bid response and loads its creative asynchronously before answering.
    if (bidResponse.isNullOrBlank()) {
        listener.onAdLoadFailed(MolocoAdError(MolocoAdError.ErrorType.AD_LOAD_FAILED, "The bid response is empty"))
        return false
    }
    listener.onAdLoadSuccess(MolocoAd())
    return true
}

private fun notLoaded() = MolocoAdError(MolocoAdError.ErrorType.AD_SHOW_ERROR_NOT_LOADED, "The ad is not loaded")

abstract class FullscreenAd<L : AdShowListener> internal constructor() : AdLoad {
    var isLoaded = false
        private set

    override fun load(bidResponse: String?, listener: AdLoad.Listener) {
        isLoaded = loadBid(bidResponse, listener)
    }

    /** Plays the loaded ad once; an ad that is not loaded fails to show. */
    fun show(listener: L) {
        // Shown, reward and hidden all fire within this call; the real SDK shows the ad full
        // screen, and hidden comes only when the user closes it.
        if (!isLoaded) return listener.onAdShowFailed(notLoaded())
        isLoaded = false
        val ad = MolocoAd()
        listener.onAdShowSuccess(ad)
        onPlayed(listener, ad)
        listener.onAdHidden(ad)
    }

    protected open fun onPlayed(listener: L, ad: MolocoAd) {}

    fun destroy() {
        isLoaded = false
    }
}

class InterstitialAd internal constructor() : FullscreenAd<InterstitialAdShowListener>()

class RewardedInterstitialAd internal constructor() : FullscreenAd<RewardedInterstitialAdShowListener>() {
    override fun onPlayed(listener: RewardedInterstitialAdShowListener, ad: MolocoAd) = listener.onUserRewarded(ad)
}

class Banner internal constructor(context: Context, width: Int, height: Int) : View(context), AdLoad {
    private var loaded = false
    private var showListener: BannerAdShowListener? = null

    init {
        layoutParams = ViewGroup.LayoutParams(width, height)
    }

    override fun load(bidResponse: String?, listener: AdLoad.Listener) {
        loaded = loadBid(bidResponse, listener)
    }

    fun setAdShowListener(listener: BannerAdShowListener?) {
        showListener = listener
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (loaded) showListener?.onAdShowSuccess(MolocoAd()) else showListener?.onAdShowFailed(notLoaded())
    }

    fun destroy() {
        loaded = false
        (parent as? ViewGroup)?.removeView(this)
    }
}
