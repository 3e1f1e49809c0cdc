// Stand-in for the Unity Ads SDK (not served here): its banner, a view that loads once the SDK is
// initialized and counts as shown when it is attached to a window. Callbacks come on the main thread.
package com.unity3d.ads

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout

class UnityBannerSize(val width: Int, val height: Int)

class BannerErrorInfo(val errorCode: UnityAds.UnityAdsLoadError, val errorMessage: String)

class BannerView(activity: Activity, val placementId: String, size: UnityBannerSize) : FrameLayout(activity) {
    interface IListener {
        fun onBannerLoaded(bannerAdView: BannerView)
        fun onBannerShown(bannerAdView: BannerView)
        fun onBannerClick(bannerAdView: BannerView)
        fun onBannerFailedToLoad(bannerAdView: BannerView, errorInfo: BannerErrorInfo)
    }

    var listener: IListener? = null
    private var loaded = false

    init {
        layoutParams = ViewGroup.LayoutParams(size.width, size.height)
    }

    fun load(adMarkup: String?) = UnityAds.onMainThread {
        if (!UnityAds.isInitialized()) {
            listener?.onBannerFailedToLoad(this, BannerErrorInfo(UnityAds.UnityAdsLoadError.INITIALIZE_FAILED, "SDK is not initialized"))
            return@onMainThread
        }
        // Any markup, or none, fills here with no request; the real Unity Ads SDK fetches the
        // banner from its servers.
        UnityAds.log("loaded banner $placementId with ${adMarkup ?: "no ad markup"}")
        loaded = true
        listener?.onBannerLoaded(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (loaded) listener?.onBannerShown(this)
    }

    fun destroy() {
        loaded = false
        (parent as? ViewGroup)?.removeView(this)
    }
}
