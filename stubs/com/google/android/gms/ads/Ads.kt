// Stand-in for the Google Mobile Ads SDK (Google Ad Manager; not served here): its ads. A full-screen ad
// shows once (shown, impression, reward where rewarded, dismissed), a banner's or native ad's impression
// comes when its view is attached to a window, and a click on that view is reported.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.NativeAd

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdImpression() {}
    open fun onAdClicked() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}

/**
 * Here it gets no argument, without the RewardItem the real listener receives.
 */
fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward()
}

abstract class FullScreenAd(val responseInfo: ResponseInfo) {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    private var shown = false

    /**
     * Here dismissal follows the impression in the same task; the real SDK waits for the user to
     * close the ad.
     */
    protected fun play(onImpression: () -> Unit = {}) = onMainThread {
        val callback = fullScreenContentCallback
        if (shown) {
            callback?.onAdFailedToShowFullScreenContent(AdError(AdError.ERROR_CODE_AD_REUSED, "The ad has already been shown"))
            return@onMainThread
        }
        shown = true
        callback?.onAdShowedFullScreenContent()
        callback?.onAdImpression()
        onImpression()
        callback?.onAdDismissedFullScreenContent()
    }
}

internal fun <AdT> loadFullScreen(adUnitId: String, callback: AdLoadCallback<AdT>, create: (ResponseInfo) -> AdT) =
    fill(adUnitId, { callback.onAdLoaded(create(it)) }, callback::onAdFailedToLoad)

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
    open fun onAdImpression() {}
    open fun onAdClicked() {}
}

/** A size in dp. */
class AdSize(val width: Int, val height: Int)

class AdLoader private constructor(
    private val adUnitId: String,
    private val onNativeAdLoaded: NativeAd.OnNativeAdLoadedListener?,
    private val adListener: AdListener?
) {
    /**
     * The request is ignored here; the real loader uses it.
     */
    fun loadAd(request: AdManagerAdRequest) = fill(
        adUnitId,
        { onNativeAdLoaded?.onNativeAdLoaded(NativeAd("Ad of $adUnitId", it, adListener)) },
        { adListener?.onAdFailedToLoad(it) }
    )

    class Builder(context: Context, private val adUnitId: String) {
        private var onNativeAdLoaded: NativeAd.OnNativeAdLoadedListener? = null
        private var adListener: AdListener? = null

        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener) = apply { onNativeAdLoaded = listener }
        fun withAdListener(listener: AdListener) = apply { adListener = listener }
        fun build() = AdLoader(adUnitId, onNativeAdLoaded, adListener)
    }
}
