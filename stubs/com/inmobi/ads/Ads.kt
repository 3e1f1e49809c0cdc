// Stand-in for the InMobi ads SDK (not served here): its ads. A load fills once the SDK is initialized, with a
// creative id made from the placement and the bid response; a show plays displayed, impression, rewards
// unlocked and dismissed; a banner is a view of the size it is given and counts an impression on screen.
package com.inmobi.ads

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.inmobi.ads.listeners.AdEventListener
import com.inmobi.ads.listeners.BannerAdEventListener
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.inmobi.sdk.InMobiSdk

class AdMetaInfo(val creativeID: String?)

class InMobiAdRequestStatus(val statusCode: Int, val message: String) {
    companion object {
        const val SDK_NOT_INITIALIZED = 1
    }
}

/** Answers a load of [ad] through [listener]; gives the filled ad's meta info, or null. */
private fun <T> fill(ad: T, placementId: Long, bidResponse: ByteArray?, listener: AdEventListener<T>?): AdMetaInfo? {
    InMobiSdk.log("load $placementId${bidResponse?.let { " from a bid response" } ?: ""}")
    if (!InMobiSdk.isInitialized) {
        listener?.onAdLoadFailed(ad, InMobiAdRequestStatus(InMobiAdRequestStatus.SDK_NOT_INITIALIZED, "SDK is not initialized"))
        return null
    }
    // Any placement or bid response fills here at once, with no request made; the real InMobi SDK
    // fetches the ad from its servers and answers the load asynchronously.
    val source = bidResponse?.decodeToString() ?: placementId.toString()
    val info = AdMetaInfo("$placementId-${source.hashCode().toUInt().toString(16)}")
    listener?.onAdFetchSuccessful(ad, info)
    listener?.onAdLoadSucceeded(ad, info)
    return info
}

class InMobiInterstitial(context: Context, private val placementId: Long, private val listener: InterstitialAdEventListener) {
    private var loaded: AdMetaInfo? = null

    fun isReady() = loaded != null

    fun load() {
        loaded = fill(this, placementId, null, listener)
    }

    fun load(bidResponse: ByteArray) {
        loaded = fill(this, placementId, bidResponse, listener)
    }

    /** Plays the loaded ad once; an ad that is not loaded fails to display. */
    fun show() {
        if (loaded == null) return listener.onAdDisplayFailed(this)
        // Every callback fires within this call; the real SDK opens the ad full screen, and
        // dismissed comes only when the user closes it.
        loaded = null
        listener.onAdDisplayed(this)
        listener.onAdImpression(this)
        listener.onRewardsUnlocked(this, mutableMapOf())
        listener.onAdDismissed(this)
    }
}

class InMobiBanner(context: Context, private val placementId: Long) : FrameLayout(context) {
    private var listener: BannerAdEventListener? = null
    private var loaded: AdMetaInfo? = null

    fun setBannerSize(width: Int, height: Int) {
        layoutParams = ViewGroup.LayoutParams(width, height)
    }

    fun setListener(listener: BannerAdEventListener) {
        this.listener = listener
    }

    fun load() {
        loaded = fill(this, placementId, null, listener)
    }

    fun load(bidResponse: ByteArray) {
        loaded = fill(this, placementId, bidResponse, listener)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (loaded != null) listener?.onAdImpression(this)
    }

    fun destroy() {
        (parent as? ViewGroup)?.removeView(this)
        loaded = null
        listener = null
    }
}
