/*
 * Holds the load and show flow common to the fullscreen formats, leaving subclasses only the SDK
 * calls that load and show. onLoad requests an ad with the shared request; on success it attaches
 * the content callback, then stores the ad and tells the load listener. isReady reflects whether
 * an ad is stored. onShowed hands the stored ad to the subclass. The content callback forwards
 * show events to the host and drops the ad on dismissal. The format string prefixes every log
 * line.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import java.lang.ref.WeakReference

/**
 * What the interstitial, rewarded and app open adapters share: each load asks the SDK for a fresh ad,
 * whose content callbacks go to the host's listeners. An ad shows once, so it is let go when dismissed.
 */
internal abstract class GoogleAdsFullscreenAdapter<AdT : FullScreenAd>(
    private val format: String,
    private val params: GoogleAdsParams,
    private val application: Application,
    private val logger: GoogleAdsAdapterLogger,
    private val activityWeakReference: WeakReference<Activity>?
) : FullscreenAdapter() {

    /**
     * Set only by a successful load and cleared on dismissal or destroy; it is the only signal
     * behind isReady.
     */
    private var ad: AdT? = null

    override val isReady get() = ad != null

    protected abstract fun load(context: Context, adUnitId: String, request: AdManagerAdRequest, callback: AdLoadCallback<AdT>)

    protected abstract fun show(ad: AdT, activity: Activity)

    override fun onLoad() {
        // The context is the live activity when there is one, else the application. The request
        // comes from GoogleAdsSetup, so the consent settings current at load time go with it.
        load(activityWeakReference?.get() ?: application, params.adUnitId, GoogleAdsSetup.adRequest(), object : AdLoadCallback<AdT>() {
            override fun onAdLoaded(ad: AdT) {
                logger.info { "$format.Loaded, responseId: ${ad.responseInfo.responseId}" }
                // The callback is attached before the ad is stored and the host is told, so the ad
                // already routes its show events when the host shows it.
                ad.fullScreenContentCallback = contentCallback
                this@GoogleAdsFullscreenAdapter.ad = ad
                loadListener?.onLoaded(ad.responseInfo.responseId)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                logger.info { "$format.LoadOnError: Code ${error.code} - ${error.message}" }
                loadListener?.onFailedToLoad(error.toAdapterLoadError())
            }
        })
    }

    override fun onShowed(activity: Activity) {
        // Does nothing when no ad was loaded, or it was shown or destroyed.
        ad?.let { show(it, activity) }
    }

    override fun onDestroy() {
        // Detaching the callback keeps late SDK events from reaching the listeners after destroy.
        ad?.fullScreenContentCallback = null
        ad = null
    }

    private val contentCallback = object : FullScreenContentCallback() {
        override fun onAdShowedFullScreenContent() {
            logger.info { "$format.OnShowed" }
            showListener?.onShowed()
        }

        override fun onAdImpression() {
            logger.info { "$format.OnNetworkImpression" }
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked() {
            logger.info { "$format.OnClicked" }
            showListener?.onClicked()
        }

        override fun onAdDismissedFullScreenContent() {
            logger.info { "$format.OnDismissed" }
            // Clearing the ad makes isReady false, so the same ad is not shown a second time.
            ad = null
            showListener?.onDismissed()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            logger.error { "$format.ShowOnError: Code ${adError.code} - ${adError.message}" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(adError.code, adError.message))
        }
    }
}

/**
 * Maps the SDK's numeric code and message onto the host's RequestFailed error; the banner and
 * native listeners use it too.
 */
internal fun LoadAdError.toAdapterLoadError() = AdapterLoadError.RequestFailed(errorCode = code, errorMessage = message)
