/*
 * Loads a banner through the SDK's ad manager view and reports its lifecycle to the host's
 * listeners. load builds the view and attaches a listener made by viewAdListener. It then requests
 * an ad with the shared request from GoogleAdsSetup, so the current consent settings apply, and
 * publishes the view only on success. viewAdListener is shared with the native adapter and routes
 * load failures, impressions and clicks. destroy releases the SDK view and clears both references.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import android.app.Application
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdView
import java.lang.ref.WeakReference
import com.drabenex.xmediator.core.domain.banner.BannerAdapter as HostBannerAdapter

/** A banner of the size the host asks for; its view is handed over once it is loaded. */
internal class BannerAdapter(
    private val bannerSize: BannerSize,
    private val params: GoogleAdsParams,
    private val application: Application,
    private val logger: GoogleAdsAdapterLogger,
    private val activityWeakReference: WeakReference<Activity>?
) : HostBannerAdapter {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    override var networkImpressionAware = true

    private var adView: AdManagerAdView? = null

    override fun load() {
        // The activity is used while its reference is still alive; otherwise the view is built on
        // the application context.
        val adView = AdManagerAdView(activityWeakReference?.get() ?: application)
        this.adView = adView
        adView.adUnitId = params.adUnitId
        adView.setAdSizes(AdSize(bannerSize.width, bannerSize.height))
        // view is assigned only inside the loaded callback, so the host never receives a view
        // whose load failed.
        adView.adListener = viewAdListener("Banner", logger) {
            logger.info { "Banner.Loaded, responseId: ${adView.responseInfo?.responseId}" }
            view = adView
            loadListener?.onLoaded(adView.responseInfo?.responseId)
        }
        adView.loadAd(GoogleAdsSetup.adRequest())
    }

    override fun destroy() {
        // Before a load, or on a second call, there is no SDK view, and only the two fields are
        // cleared.
        adView?.destroy()
        adView = null
        view = null
    }
}

/** Hands a view ad's load error, impression and click on to this adapter's listeners. */
internal fun HostBannerAdapter.viewAdListener(format: String, logger: GoogleAdsAdapterLogger, onLoaded: () -> Unit = {}) =
    object : AdListener() {
        // onLoaded does nothing by default, which suits callers such as the native loader that
        // report success from their own callback.
        override fun onAdLoaded() = onLoaded()

        override fun onAdFailedToLoad(error: LoadAdError) {
            logger.info { "$format.LoadOnError: Code ${error.code} - ${error.message}" }
            loadListener?.onFailedToLoad(error.toAdapterLoadError())
        }

        override fun onAdImpression() {
            logger.info { "$format.OnNetworkImpression" }
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked() {
            logger.info { "$format.OnClicked" }
            showListener?.onClicked()
        }
    }
