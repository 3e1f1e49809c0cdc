// Stand-in for the HyprMX ads SDK (not served here): a banner view of a placement, sized in dp, that
// loads once the SDK is initialized.
package com.hyprmx.android.sdk.banner

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.hyprmx.android.sdk.core.HyprMX
import com.hyprmx.android.sdk.core.HyprMXError

class HyprMXBannerView(
    context: Context,
    private val placementName: String,
    private val widthDp: Int,
    private val heightDp: Int
) : FrameLayout(context) {

    /** Calls back with null once the banner is loaded and sized, or with the error. */
    fun loadAd(listener: (HyprMXError?) -> Unit) {
        val placement = HyprMX.getPlacement(placementName)
        placement.loadAd { error ->
            if (error == null) {
                val density = resources.displayMetrics.density
                layoutParams = ViewGroup.LayoutParams((widthDp * density).toInt(), (heightDp * density).toInt())
            }
            listener(error)
        }
    }

    fun destroy() {
        (parent as? ViewGroup)?.removeView(this)
    }
}
