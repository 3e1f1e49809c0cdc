// Stand-in for the Google Mobile Ads SDK (Google Ad Manager; not served here): the Ad Manager request,
// with the network extras it carries, its interstitial and its banner view, sized to the size asked for.
package com.google.android.gms.ads.admanager

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.fill
import com.google.android.gms.ads.loadFullScreen

/** A request, with the network extras it carries under each adapter class. */
class AdManagerAdRequest(private val networkExtras: Map<Class<*>, Bundle>) {
    fun getNetworkExtrasBundle(adapterClass: Class<*>): Bundle? = networkExtras[adapterClass]
}

class AdManagerInterstitialAd private constructor(responseInfo: ResponseInfo) : FullScreenAd(responseInfo) {
    fun show(activity: Activity) = play()

    companion object {
        // Context and request are ignored here, as in loadAd.
        fun load(context: Context, adUnitId: String, request: AdManagerAdRequest, callback: AdLoadCallback<AdManagerInterstitialAd>) =
            loadFullScreen(adUnitId, callback) { AdManagerInterstitialAd(it) }
    }
}

class AdManagerAdView(context: Context) : FrameLayout(context) {
    var adUnitId = ""
    var adListener: AdListener? = null
    var responseInfo: ResponseInfo? = null
        private set
    private var adSize = AdSize(0, 0)

    init {
        setOnClickListener { adListener?.onAdClicked() }
    }

    /**
     * Only the first size counts here; the real view may serve any size given.
     */
    fun setAdSizes(vararg adSizes: AdSize) {
        adSize = adSizes.first()
    }

    fun loadAd(request: AdManagerAdRequest) = fill(adUnitId, { info ->
        val density = resources.displayMetrics.density
        layoutParams = ViewGroup.LayoutParams((adSize.width * density).toInt(), (adSize.height * density).toInt())
        responseInfo = info
        adListener?.onAdLoaded()
    }, { adListener?.onAdFailedToLoad(it) })

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (responseInfo != null) adListener?.onAdImpression()
    }

    fun destroy() {
        (parent as? ViewGroup)?.removeView(this)
        adListener = null
    }
}
