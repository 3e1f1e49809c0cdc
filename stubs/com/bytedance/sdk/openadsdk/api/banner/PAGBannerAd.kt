// Stand-in for the Pangle ads SDK (not served here): its banner, a view of the requested size that is
// shown when it is attached to a window and let go on destroy.
package com.bytedance.sdk.openadsdk.api.banner

import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.api.PAGAd
import com.bytedance.sdk.openadsdk.api.PAGRequest
import com.bytedance.sdk.openadsdk.api.init.PAGSdk

data class PAGBannerSize(val width: Int, val height: Int)

data class PAGBannerRequest(val adSize: PAGBannerSize) : PAGRequest()

interface PAGBannerAdLoadListener {
    fun onError(code: Int, message: String?)
    fun onAdLoaded(ad: PAGBannerAd)
}

interface PAGBannerAdInteractionListener {
    fun onAdShowed()
    fun onAdClicked()
    fun onAdDismissed()
}

class PAGBannerAd private constructor(slotId: String, private val request: PAGBannerRequest) : PAGAd(slotId, request) {
    private var listener: PAGBannerAdInteractionListener? = null

    /** Made on first use, on the thread that places it. */
    val bannerView: View by lazy {
        View(PAGSdk.context).apply {
            layoutParams = ViewGroup.LayoutParams(request.adSize.width, request.adSize.height)
            // Only attaching the view to a window calls the listener here, and nothing ever calls
            // onAdClicked, which the real SDK calls when the user taps the ad.
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(view: View) { listener?.onAdShowed() }
                override fun onViewDetachedFromWindow(view: View) {}
            })
        }
    }

    fun setAdInteractionListener(listener: PAGBannerAdInteractionListener) {
        this.listener = listener
    }

    fun destroy() {
        listener = null
        (bannerView.parent as? ViewGroup)?.removeView(bannerView)
    }

    companion object {
        fun loadAd(slotId: String, request: PAGBannerRequest, listener: PAGBannerAdLoadListener) =
            load({ PAGBannerAd(slotId, request) }, listener::onError, listener::onAdLoaded)
    }
}
