/*
 * Adapts the network SDK's interstitial to the host's interstitial contract. onLoad builds and
 * requests an ad with the placement and optional bid payload, onShowed shows it, and one SDK
 * listener turns its callbacks into host load, show, impression, click and dismiss events. The
 * showRequested flag is the shared state that tells the single error callback whether a failure
 * belongs to load or to show, so onShowed sets it before calling show.
 */
package com.drabenex.xmediator.mediation.facebook

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.facebook.utils.facebook
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

/**
 * Loads and shows one interstitial per load call; the ad object lives until onDestroy.
 */
internal class FacebookInterstitialAdapter(
    private val application: Application,
    private val loadParams: FacebookLoadParams
) : InterstitialAdapter() {

    /**
     * Null before the first load and after destroy.
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * The SDK reports load and show errors through one callback: an error after onShowed is a show
     * failure.
     */
    private var showRequested = false

    /**
     * False with no ad held, so readiness is false before load and after destroy.
     */
    override val isReady get() = interstitialAd?.isAdLoaded == true

    override fun onLoad() {
        // Each load builds a fresh ad with the bid payload, replacing any earlier one.
        interstitialAd = InterstitialAd(application, loadParams.placementId).apply {
            loadAd(buildLoadAdConfig().withAdListener(interstitialListener).withBid(loadParams.bidPayload).build())
        }
    }

    override fun onShowed(activity: Activity) {
        // Set first, so an error reported from inside show already finds it true.
        showRequested = true
        interstitialAd?.show()
    }

    override fun onDestroy() {
        // Releases the SDK ad and drops the reference, so isReady becomes false.
        interstitialAd?.destroy()
        interstitialAd = null
    }

    /**
     * Declared after the methods but initialized at construction, before any load can pass it to
     * the SDK.
     */
    private val interstitialListener = object : InterstitialAdListener {
        override fun onAdLoaded(ad: Ad) {
            XMediatorLogger.info(Category.facebook) { "Interstitial.Loaded for: ${ad.placementId}" }
            loadListener?.onLoaded()
        }

        override fun onError(ad: Ad, adError: AdError) {
            XMediatorLogger.info(Category.facebook) { "Interstitial.OnError: Code ${adError.errorCode} - ${adError.errorMessage}" }
            // A request error before any show reaches onFailedToLoad; the same error after
            // onShowed reaches onFailedToShow with the same code and message.
            if (showRequested) {
                showListener?.onFailedToShow(AdapterShowError.ShowFailed(adError.errorCode, adError.errorMessage))
            } else {
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(errorCode = adError.errorCode, errorMessage = adError.errorMessage)
                )
            }
        }

        // The host's shown event comes from the SDK's displayed callback, separate from the
        // impression below.
        override fun onInterstitialDisplayed(ad: Ad) {
            XMediatorLogger.debug(Category.facebook) { "Interstitial.OnShowed for: ${ad.placementId}" }
            showListener?.onShowed()
        }

        override fun onLoggingImpression(ad: Ad) {
            XMediatorLogger.info(Category.facebook) { "Interstitial.OnNetworkImpression for: ${ad.placementId}" }
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked(ad: Ad) {
            XMediatorLogger.debug(Category.facebook) { "Interstitial.OnClicked for: ${ad.placementId}" }
            showListener?.onClicked()
        }

        override fun onInterstitialDismissed(ad: Ad) {
            // Dismiss does not destroy the ad; the host calls onDestroy.
            XMediatorLogger.debug(Category.facebook) { "Interstitial.OnDismissed for: ${ad.placementId}" }
            showListener?.onDismissed()
        }
    }
}
