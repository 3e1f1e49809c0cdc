// Stand-in for the Facebook Audience Network SDK (not served here): its ads. A load fills once the SDK is
// initialized (with a test ad in test mode) and logs what it filled; a show plays displayed, impression,
// reward (rewarded video) and dismissed, and a show of an ad that is not loaded fails through onError; a
// banner view logs its impression when it is attached to a window. Callbacks come on the main thread.
package com.facebook.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout

interface Ad {
    val placementId: String
    fun destroy()
}

class AdError(val errorCode: Int, val errorMessage: String) {
    companion object {
        const val NOT_INITIALIZED_ERROR_CODE = 2001
        const val SHOW_CALLED_BEFORE_LOAD_ERROR_CODE = 7004
    }
}

interface AdListener {
    fun onError(ad: Ad, adError: AdError)
    fun onAdLoaded(ad: Ad)
    fun onAdClicked(ad: Ad)
    fun onLoggingImpression(ad: Ad)
}

interface InterstitialAdListener : AdListener {
    fun onInterstitialDisplayed(ad: Ad)
    fun onInterstitialDismissed(ad: Ad)
}

interface RewardedVideoAdListener : AdListener {
    fun onRewardedVideoCompleted()
    fun onRewardedVideoClosed()
}

class LoadAdConfig<L : AdListener>(val listener: L?, val bid: String?)

class LoadAdConfigBuilder<L : AdListener> {
    private var listener: L? = null
    private var bid: String? = null

    fun withAdListener(listener: L) = apply { this.listener = listener }

    fun withBid(bid: String?) = apply { this.bid = bid }

    fun build() = LoadAdConfig(listener, bid)
}

private fun onMainThread(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

/** Fills the ad when the SDK is initialized, else fails through the listener's onError. */
private fun <L : AdListener> Ad.fill(context: Context, config: LoadAdConfig<L>, onFilled: () -> Unit) = onMainThread {
    if (!AudienceNetworkAds.isInitialized(context)) {
        config.listener?.onError(this, AdError(AdError.NOT_INITIALIZED_ERROR_CODE, "The SDK is not initialized"))
    } else {
        onFilled()
        Log.i("AudienceNetworkAds", "Filled ${if (AdSettings.testMode) "a test ad" else "an ad"} for $placementId, bid ${config.bid}")
        config.listener?.onAdLoaded(this)
    }
}

abstract class FullScreenAd<L : AdListener>(private val context: Context, override val placementId: String) : Ad {
    protected var listener: L? = null
    var isAdLoaded = false
        private set

    fun buildLoadAdConfig() = LoadAdConfigBuilder<L>()

    fun loadAd(config: LoadAdConfig<L>) {
        listener = config.listener
        fill(context, config) { isAdLoaded = true }
    }

    /** Plays the loaded ad once and answers whether it plays. */
    fun show(): Boolean {
        if (!isAdLoaded) {
            onMainThread { listener?.onError(this, AdError(AdError.SHOW_CALLED_BEFORE_LOAD_ERROR_CODE, "The ad is not loaded")) }
            return false
        }
        isAdLoaded = false
        onMainThread { listener?.let { play(it) } }
        return true
    }

    /**
     * Here the whole sequence runs in one main-thread task with no user action. For an
     * interstitial that is displayed, impression and dismissed; for a rewarded video it is
     * impression, completed and closed. The real SDK sends dismissed or closed only when the user
     * closes the ad.
     */
    protected abstract fun play(listener: L)

    override fun destroy() {
        listener = null
        isAdLoaded = false
    }
}

class InterstitialAd(context: Context, placementId: String) : FullScreenAd<InterstitialAdListener>(context, placementId) {
    override fun play(listener: InterstitialAdListener) {
        listener.onInterstitialDisplayed(this)
        listener.onLoggingImpression(this)
        listener.onInterstitialDismissed(this)
    }
}

class RewardedVideoAd(context: Context, placementId: String) : FullScreenAd<RewardedVideoAdListener>(context, placementId) {
    override fun play(listener: RewardedVideoAdListener) {
        listener.onLoggingImpression(this)
        listener.onRewardedVideoCompleted()
        listener.onRewardedVideoClosed()
    }
}

enum class AdSize(val width: Int, val height: Int) {
    BANNER_HEIGHT_50(ViewGroup.LayoutParams.MATCH_PARENT, 50)
}

class AdView(context: Context, override val placementId: String, private val adSize: AdSize) : FrameLayout(context), Ad {
    private var listener: AdListener? = null
    private var loaded = false

    fun buildLoadAdConfig() = LoadAdConfigBuilder<AdListener>()

    fun loadAd(config: LoadAdConfig<AdListener>) {
        listener = config.listener
        fill(context, config) {
            layoutParams = ViewGroup.LayoutParams(adSize.width, (adSize.height * resources.displayMetrics.density).toInt())
            loaded = true
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The impression is counted on attachment alone here, while the real AdView logs it once
        // the ad actually shows on screen.
        if (loaded) listener?.onLoggingImpression(this)
    }

    override fun destroy() {
        listener = null
        loaded = false
        (parent as? ViewGroup)?.removeView(this)
    }
}
