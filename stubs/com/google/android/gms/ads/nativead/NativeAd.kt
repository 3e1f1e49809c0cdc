// Stand-in for the Google Mobile Ads SDK (Google Ad Manager; not served here): a native ad (its headline)
// and the view it is shown in, whose attachment to a window counts the impression.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.ResponseInfo

/**
 * The headline is made from the unit id here, not taken from an ad response.
 */
class NativeAd internal constructor(val headline: String, val responseInfo: ResponseInfo, private var adListener: AdListener?) {
    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(nativeAd: NativeAd)
    }

    internal fun onImpression() = adListener?.onAdImpression()
    internal fun onClicked() = adListener?.onAdClicked()

    fun destroy() {
        adListener = null
    }
}

class NativeAdView(context: Context) : FrameLayout(context) {
    var headlineView: View? = null
    private var nativeAd: NativeAd? = null

    fun setNativeAd(ad: NativeAd) {
        nativeAd = ad
        setOnClickListener { ad.onClicked() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        nativeAd?.onImpression()
    }
}
