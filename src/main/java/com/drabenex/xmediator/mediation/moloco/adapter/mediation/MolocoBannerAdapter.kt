/*
 * Adapts Moloco banner ads to the mediator's BannerAdapter contract. load() checks that the
 * activity is still reachable, picks a Moloco factory from bannerSize and passes the adapter
 * itself as the creation callback. Moloco then calls invoke, which either reports a creation
 * failure or keeps the banner, loads it with the bid response and exposes it as view. Two
 * anonymous listeners turn Moloco load and show events into calls on loadListener and
 * showListener, reading those properties only when an event arrives, so they must be set before
 * load() to receive results.
 */
package com.drabenex.xmediator.mediation.moloco.adapter.mediation

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.moloco.entities.MolocoAdapter
import com.drabenex.xmediator.mediation.moloco.entities.MolocoLoadParams
import com.drabenex.xmediator.mediation.moloco.utils.moloco
import com.drabenex.xmediator.mediation.moloco.utils.buildAdErrorMessage
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.Banner
import com.moloco.sdk.publisher.BannerAdShowListener
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError
import java.lang.ref.WeakReference

/**
 * The class also implements the Kotlin function type, so the instance itself is handed to Moloco's
 * create calls as the completion callback.
 */
internal class MolocoBannerAdapter(
    private val loadParams: MolocoLoadParams,
    private val bannerSize: BannerSize,
    private val activityWeakReference: WeakReference<Activity>?
) : BannerAdapter, ((Banner?, MolocoAdError.AdCreateError?) -> Unit) {

    override var view: View? = null
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var networkImpressionAware = false
    /**
     * Null until a banner is created; destroy() uses it to detach and release that same banner.
     */
    private var molocoBanner: Banner? = null

    /**
     * Receives Moloco's creation result; a null banner counts as failure whether or not an error
     * comes with it.
     */
    override fun invoke(banner: Banner?, error: MolocoAdError.AdCreateError?) {
        if (banner == null) {
            // Fallbacks for a missing error: with error null the listener gets RequestFailed(-100,
            // "UNKNOWN_ERROR", "Moloco didn't return specific error").
            val errorCode = error?.errorCode ?: -100
            val errorName = error?.name ?: "UNKNOWN_ERROR"
            val errorDescription = error?.description ?: "Moloco didn't return specific error"
            XMediatorLogger.info(Category.moloco) { "Failed to create banner: $errorName - code: $errorCode - description: $errorDescription" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorCode,
                    errorName,
                    errorDescription
                )
            )
            return
        }

        XMediatorLogger.debug(Category.moloco) { "Banner created successfully" }
        molocoBanner = banner
        // loadListener() here calls the private factory below, not the property; each call builds
        // a new AdLoad.Listener that forwards to the property's value at callback time.
        banner.load(loadParams.bidResponse, loadListener())
        molocoBanner?.setAdShowListener(showListener())
        // Banner is assigned as a View, so it is published as the adapter's view here, whatever
        // the later load result turns out to be.
        view = molocoBanner
    }

    override fun load() {
        XMediatorLogger.debug(Category.moloco) { "Adapter load() called" }
        val activity = activityWeakReference?.get()

        // The activity is only checked for presence; a missing or collected reference fails with
        // MISSING_ACTIVITY, no code and no description, and no Moloco call is made.
        if (activity == null) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    null,
                    "MISSING_ACTIVITY",
                    null
                )
            )
            return

        }

        // Mrec and Tablet get their own factories and every other size uses the standard banner;
        // the result always comes back through invoke.
        when (bannerSize) {
            BannerSize.Mrec -> Moloco.createMREC(
                MolocoAdapter.mediationInfo,
                loadParams.placement,
                null,
                this
            )

            BannerSize.Tablet -> Moloco.createBannerTablet(
                MolocoAdapter.mediationInfo,
                loadParams.placement,
                null,
                this
            )

            else -> Moloco.createBanner(
                MolocoAdapter.mediationInfo,
                loadParams.placement,
                null,
                this
            )
        }
    }

    /**
     * The show listener is cleared first, so no show event reaches the mediator during teardown;
     * with no banner created both calls do nothing.
     */
    override fun destroy() {
        XMediatorLogger.debug(Category.moloco) { "Adapter destroy() called" }
        molocoBanner?.setAdShowListener(null)
        molocoBanner?.destroy()
    }

    private fun loadListener() = object : AdLoad.Listener {
        override fun onAdLoadSuccess(ad: MolocoAd) {
            XMediatorLogger.debug(Category.moloco) { "onAdLoadSuccess" }
            loadListener?.onLoaded(AdapterLoadInfo())
        }

        // The error type's enum ordinal becomes the numeric code and its name the error name; for
        // example, the third constant of that enum yields code 2.
        override fun onAdLoadFailed(error: MolocoAdError) {
            XMediatorLogger.info(Category.moloco) { error.buildAdErrorMessage() }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    error.errorType.ordinal,
                    error.errorType.name,
                    error.description
                )
            )
        }
    }

    private fun showListener() = object : BannerAdShowListener {
        // A successful show is only logged; nothing is forwarded to showListener.
        override fun onAdShowSuccess(ad: MolocoAd) {
            XMediatorLogger.debug(Category.moloco) { "onAdShowSuccess" }
        }

        override fun onAdShowFailed(error: MolocoAdError) {
            XMediatorLogger.error(Category.moloco) { error.buildAdErrorMessage() }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(error.errorType.ordinal, error.errorType.name))
        }

        override fun onAdHidden(ad: MolocoAd) {
            XMediatorLogger.debug(Category.moloco) { "onAdHidden" }
            showListener?.onDismissed()
        }

        override fun onAdClicked(ad: MolocoAd) {
            XMediatorLogger.debug(Category.moloco) { "onAdClicked" }
            showListener?.onClicked()
        }
    }
}
