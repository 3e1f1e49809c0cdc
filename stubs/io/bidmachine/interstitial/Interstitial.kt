// Stand-in for the BidMachine ads SDK (not served here): the interstitial request, by content type, and ad.
package io.bidmachine.interstitial

import android.content.Context
import io.bidmachine.AdContentType
import io.bidmachine.AdRequest
import io.bidmachine.FullScreenAd
import io.bidmachine.FullScreenAdListener

class InterstitialRequest private constructor(contentType: AdContentType, listener: AdRequestListener<InterstitialRequest>?) :
    AdRequest<InterstitialRequest>(contentType.name, null, listener) {

    class Builder : AdRequest.Builder<InterstitialRequest.Builder, InterstitialRequest>() {
        private var contentType = AdContentType.All

        fun setAdContentType(contentType: AdContentType) = apply { this.contentType = contentType }

        override fun build() = InterstitialRequest(contentType, listener)
    }
}

interface InterstitialListener<T> : FullScreenAdListener<T>

class InterstitialAd(context: Context) : FullScreenAd<InterstitialAd>(context) {
    private var adListener: InterstitialListener<InterstitialAd>? = null
    override val listener get() = adListener

    fun setListener(listener: InterstitialListener<InterstitialAd>) {
        adListener = listener
    }
}
