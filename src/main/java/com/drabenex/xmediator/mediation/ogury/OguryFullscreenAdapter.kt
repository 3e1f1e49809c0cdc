/*
 * Implements the Ogury full-screen flow once for both formats. A subclass supplies createAd, which
 * must attach this adapter as the ad's listener, and this class loads, shows and destroys that ad
 * while routing its callbacks to the host's load and show listeners.
 */
package com.drabenex.xmediator.mediation.ogury

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ogury.utils.ogury
import com.ogury.core.OguryError
import com.ogury.ed.OguryAd
import com.ogury.ed.OguryInterstitialAdListener

/**
 * What the interstitial and rewarded adapters share: one Ogury ad a load, its callbacks handed on to
 * the host's listeners.
 */
abstract class OguryFullscreenAdapter<L : OguryInterstitialAdListener>(
    private val format: String
) : FullscreenAdapter(), OguryInterstitialAdListener {

    private var ad: OguryAd<L>? = null
    private var showRequested = false

    protected abstract fun createAd(): OguryAd<L>

    override val isReady get() = ad?.isLoaded() ?: false

    override fun onLoad() {
        // Cleared here so that an error from this new load is reported as a load failure even
        // after an earlier show.
        showRequested = false
        // Each load builds a fresh ad object and replaces any earlier one held here.
        createAd().also { ad = it }.load()
    }

    override fun onShowed(activity: Activity) {
        // Set before show() so that an error arriving during the show call already counts as a
        // show failure.
        showRequested = true
        ad?.show()
    }

    override fun onDestroy() {
        // Detaching the listener keeps late SDK callbacks from reaching the host's listeners.
        ad?.setListener(null)
        // Dropping the ad makes isReady false and turns a later show into a no-op.
        ad = null
    }

    override fun onAdLoaded() {
        XMediatorLogger.info(Category.ogury) { "$format.Loaded for: ${ad?.adUnitId}" }
        // No creative info is passed on load.
        loadListener?.onLoaded()
    }

    override fun onAdDisplayed() {
        showListener?.onShowed()
    }

    override fun onAdImpression() {
        // The SDK's impression is reported separately from onAdDisplayed, as a network impression.
        showListener?.onNetworkImpression()
    }

    override fun onAdClicked() {
        showListener?.onClicked()
    }

    override fun onAdClosed() {
        showListener?.onDismissed()
    }

    /** Ogury reports load and show errors alike: once a show was asked for, it is a show error. */
    override fun onAdError(error: OguryError) {
        XMediatorLogger.error(Category.ogury) { "$format.OnError: Code ${error.errorCode} - ${error.message}" }
        if (showRequested) showListener?.onFailedToShow(AdapterShowError.ShowFailed(error.errorCode, error.message))
        else loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(error.errorCode, errorMessage = error.message))
    }
}
