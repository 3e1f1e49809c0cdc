// Stand-in for the BidMachine ads SDK (not served here): the banner request, sized, and the banner view,
// which counts its impression once it is attached to a window.
package io.bidmachine.banner

import android.content.Context
import android.view.View
import android.view.ViewGroup
import io.bidmachine.AdListener
import io.bidmachine.AdRequest

enum class BannerSize(val width: Int, val height: Int) {
    Size_320x50(320, 50),
    Size_728x90(728, 90),
    Size_300x250(300, 250)
}

class BannerRequest private constructor(val size: BannerSize, listener: AdRequestListener<BannerRequest>?) :
    AdRequest<BannerRequest>("Banner_${size.width}x${size.height}", null, listener) {

    class Builder : AdRequest.Builder<BannerRequest.Builder, BannerRequest>() {
        private var size = BannerSize.Size_320x50

        fun setSize(size: BannerSize) = apply { this.size = size }

        override fun build() = BannerRequest(size, listener)
    }
}

interface BannerListener<T> : AdListener<T>

class BannerView(context: Context) : View(context) {
    private var listener: BannerListener<BannerView>? = null
    private var request: BannerRequest? = null
    private var impressed = false

    init {
        setOnClickListener { listener?.onAdClicked(this) }
    }

    fun setListener(listener: BannerListener<BannerView>) {
        this.listener = listener
    }

    fun load(request: BannerRequest) {
        val error = request.loadError()
        if (error != null) {
            listener?.onAdLoadFailed(this, error)
            return
        }
        this.request = request
        // Loading here only sizes the view and draws nothing, unlike the real banner, which
        // renders the creative.
        layoutParams = ViewGroup.LayoutParams(request.size.width, request.size.height)
        listener?.onAdLoaded(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (request != null && !impressed) {
            impressed = true
            listener?.onAdImpression(this)
        }
    }

    fun destroy() {
        (parent as? ViewGroup)?.removeView(this)
        request = null
        listener = null
    }
}
