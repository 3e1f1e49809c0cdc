// Stand-in for the Vungle ads SDK (not served here): its ads. A load fills once the SDK is initialized, and
// a show plays start, impression, reward (rewarded) and end; callbacks come on the main thread.
package com.vungle.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup

interface BaseAdListener {
    fun onAdLoaded(baseAd: BaseAd)
    fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError)
    fun onAdStart(baseAd: BaseAd)
    fun onAdImpression(baseAd: BaseAd)
    fun onAdClicked(baseAd: BaseAd)
    fun onAdEnd(baseAd: BaseAd)
    fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError)
    fun onAdLeftApplication(baseAd: BaseAd)
}

interface InterstitialAdListener : BaseAdListener

interface RewardedAdListener : BaseAdListener {
    fun onAdRewarded(baseAd: BaseAd)
}

interface BannerAdListener : BaseAdListener

abstract class BaseAd(protected val context: Context, val placementId: String) {
    var creativeId: String? = null
        private set
    private var loaded = false

    protected abstract val listener: BaseAdListener?

    fun canPlayAd(): Boolean = loaded

    fun load(adMarkup: String?) = onMainThread {
        if (!VungleAds.isInitialized()) {
            listener?.onAdFailedToLoad(this, VungleError(VungleError.SDK_NOT_INITIALIZED, "SDK is not initialized"))
            return@onMainThread
        }
        // The creative id is only derived here, e.g. "p1-" plus the hex hash of the markup or
        // placement id, while the real SDK loads a creative from its servers.
        creativeId = "$placementId-${(adMarkup ?: placementId).hashCode().toUInt().toString(16)}"
        loaded = true
        onLoaded()
        listener?.onAdLoaded(this)
    }

    protected open fun onLoaded() {}

    /** Plays the loaded ad once; an ad that is not loaded fails to play. */
    protected fun playLoaded(onImpression: () -> Unit = {}) = onMainThread {
        if (!loaded) {
            listener?.onAdFailedToPlay(this, VungleError(VungleError.AD_NOT_LOADED, "Ad is not loaded"))
            return@onMainThread
        }
        // Start and impression follow at once with nothing on screen, unlike the real SDK, which
        // shows the ad first; clicks and leaving the app are never reported here.
        loaded = false
        listener?.onAdStart(this)
        listener?.onAdImpression(this)
        onImpression()
    }

    protected fun onMainThread(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }
}

class InterstitialAd(context: Context, placementId: String) : BaseAd(context, placementId) {
    var adListener: InterstitialAdListener? = null
    override val listener get() = adListener

    fun play() = playLoaded { adListener?.onAdEnd(this) }
}

class RewardedAd(context: Context, placementId: String) : BaseAd(context, placementId) {
    var adListener: RewardedAdListener? = null
    override val listener get() = adListener

    fun play() = playLoaded {
        adListener?.onAdRewarded(this)
        adListener?.onAdEnd(this)
    }
}

enum class BannerAdSize(val width: Int, val height: Int) {
    BANNER(320, 50),
    BANNER_LEADERBOARD(728, 90),
    VUNGLE_MREC(300, 250)
}

/** A banner's view exists once it is loaded; it is shown when it is attached to a window. */
class BannerAd(context: Context, placementId: String, val adSize: BannerAdSize) : BaseAd(context, placementId) {
    var adListener: BannerAdListener? = null
    override val listener get() = adListener
    var bannerView: View? = null
        private set

    override fun onLoaded() {
        bannerView = View(context).apply {
            layoutParams = ViewGroup.LayoutParams(adSize.width, adSize.height)
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(view: View) = playLoaded()
                override fun onViewDetachedFromWindow(view: View) {}
            })
        }
    }

    fun finishAd() {
        (bannerView?.parent as? ViewGroup)?.removeView(bannerView)
        bannerView = null
    }
}
