/*
 * Loads and tracks a Vungle banner for the mediation layer, turning Vungle's listener callbacks
 * into the framework's load and show listeners. load creates a BannerAd using the context from
 * provideContext and the size from getAdSize, attaches bannerListener, and loads the ad markup.
 * After onAdLoaded, view holds the banner's view. Load errors go to loadListener, while click,
 * dismiss, play-failure and impression events go to showListener. destroy finishes the ad and
 * clears the listener, the banner and the view.
 */
package com.drabenex.xmediator.mediation.vungle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.vungle.entities.VungleLoadParams
import com.drabenex.xmediator.mediation.vungle.utils.vungle
import com.vungle.ads.BannerAd
import com.vungle.ads.BannerAdListener
import com.vungle.ads.BannerAdSize
import com.vungle.ads.BaseAd
import com.vungle.ads.VungleError
import java.lang.ref.WeakReference

internal class VungleBannerAdapter(
    private val activityWeakReference: WeakReference<Activity>?,
    private val application: Application,
    private val loadParams: VungleLoadParams,
    private val bannerSize: BannerSize,
) : BannerAdapter {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    /**
     * onAdImpression forwards each Vungle impression to showListener.onNetworkImpression.
     */
    override var networkImpressionAware: Boolean = true

    /**
     * Set by load and cleared by destroy. The listener reads it, so a callback arriving after
     * destroy sees null and reports a null view and creative id.
     */
    private var vungleBanner: BannerAd? = null

    private val bannerListener = object : BannerAdListener {

        override fun onAdLoaded(baseAd: BaseAd) {
            XMediatorLogger.info(Category.vungle) { "Banner.Loaded for: ${baseAd.placementId}, creativeId: ${baseAd.creativeId}" }
            // This is the only place view is assigned, so it stays null until a load succeeds.
            view = vungleBanner?.bannerView
            loadListener?.onLoaded(vungleBanner?.creativeId)
        }

        override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
            XMediatorLogger.info(Category.vungle) { "Banner.LoadOnError: Code ${adError.code} - ${adError.errorMessage}" }
            // Load failures keep Vungle's numeric code and errorMessage in RequestFailed.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode = adError.code, errorMessage = adError.errorMessage))
        }

        // Start and left-application events are only logged; no framework listener is told about
        // them.
        override fun onAdStart(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungle) { "Banner.OnShowed for: ${baseAd.placementId}" }
        }

        override fun onAdClicked(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungle) { "Banner.OnClicked for: ${baseAd.placementId}" }
            showListener?.onClicked()
        }

        override fun onAdEnd(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungle) { "Banner.OnDismissed for: ${baseAd.placementId}" }
            showListener?.onDismissed()
        }

        override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
            XMediatorLogger.error(Category.vungle) { "Banner.ShowOnError: Code ${adError.code} - ${adError.errorMessage}" }
            // The show error carries Vungle's code and its localizedMessage.
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    errorCode = adError.code,
                    message = adError.localizedMessage
                )
            )
        }

        override fun onAdImpression(baseAd: BaseAd) {
            XMediatorLogger.info(Category.vungle) { "Banner.OnNetworkImpression for: ${baseAd.placementId}" }
            showListener?.onNetworkImpression()
        }

        override fun onAdLeftApplication(baseAd: BaseAd) {
            XMediatorLogger.debug(Category.vungle) { "Banner.OnLeftApplication for: ${baseAd.placementId}" }
        }
    }

    /**
     * Each call builds a new BannerAd and reassigns vungleBanner. The listener is attached before
     * load is called, so callbacks from this load reach bannerListener.
     */
    override fun load() {
        vungleBanner = BannerAd(
            provideContext(),
            loadParams.placementId,
            getAdSize()
        ).apply {
            adListener = bannerListener
            load(loadParams.adMarkup)
        }
    }

    /**
     * Clearing adListener detaches bannerListener, so this adapter's load and show listeners get
     * no further events from that banner.
     */
    override fun destroy() {
        vungleBanner?.finishAd()
        vungleBanner?.adListener = null
        vungleBanner = null
        view = null
    }

    /**
     * The application is used when the load params ask for it. It is also the fallback when no
     * activity reference was given or the activity has already been collected.
     */
    private fun provideContext(): Context {
        return if (loadParams.useApplicationContextForBanner) {
            XMediatorLogger.debug(Category.vungle) { "Using application context to load banner ad." }
            application
        } else {
            activityWeakReference?.get() ?: application
        }
    }

    /**
     * Phone maps to BANNER, Tablet to the leaderboard size and Mrec to Vungle's MREC.
     */
    private fun getAdSize(): BannerAdSize {
        // This when has no else branch, so adding a BannerSize value requires a matching branch
        // here before the code compiles.
        return when (bannerSize) {
            BannerSize.Phone -> BannerAdSize.BANNER
            BannerSize.Tablet -> BannerAdSize.BANNER_LEADERBOARD
            BannerSize.Mrec -> BannerAdSize.VUNGLE_MREC
        }
    }
}
