/*
 * Adapts Moloco interstitial ads to the mediator's InterstitialAdapter base class by filling in
 * its onLoad, onShowed and onDestroy hooks. onLoad checks the activity reference and asks Moloco
 * to create an interstitial, with this adapter as the callback; invoke then keeps the ad and loads
 * it with the bid response. isReady reflects the kept ad's loaded state. onShowed shows the ad
 * with a listener that forwards show, failure, dismissal and click events to the inherited
 * showListener.
 */
package com.drabenex.xmediator.mediation.moloco.adapter.mediation

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.moloco.entities.MolocoAdapter
import com.drabenex.xmediator.mediation.moloco.entities.MolocoLoadParams
import com.drabenex.xmediator.mediation.moloco.utils.moloco
import com.drabenex.xmediator.mediation.moloco.utils.buildAdErrorMessage
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.InterstitialAd
import com.moloco.sdk.publisher.InterstitialAdShowListener
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError
import java.lang.ref.WeakReference

/**
 * The instance is itself the creation callback passed to Moloco.createInterstitial.
 */
internal class MolocoInterstitialAdapter(
    private val loadParams: MolocoLoadParams,
    private val activityWeakReference: WeakReference<Activity>?
) : InterstitialAdapter(), (InterstitialAd?, MolocoAdError.AdCreateError?) -> Unit {

    /**
     * Stays null until creation succeeds; before then isReady is false and onShowed and onDestroy
     * do nothing.
     */
    private var molocoInterstitialAd: InterstitialAd? = null

    override fun invoke(interstitialAd: InterstitialAd?, error: MolocoAdError.AdCreateError?) {
        if (interstitialAd == null) {
            // With no error object, the failure reports code -100, name UNKNOWN_ERROR and a
            // generic description.
            val errorCode = error?.errorCode ?: -100
            val errorName = error?.name ?: "UNKNOWN_ERROR"
            val errorDescription = error?.description ?: "Moloco didn't return specific error"
            XMediatorLogger.info(Category.moloco) { "Failed to create interstitial: $errorName - code: $errorCode - description: $errorDescription" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorCode,
                    errorName,
                    errorDescription
                )
            )
            return
        }
        molocoInterstitialAd = interstitialAd
        // loadListener() is the private factory below; its listener reads the inherited
        // loadListener property when the result arrives.
        interstitialAd.load(loadParams.bidResponse, loadListener())
    }

    override fun onLoad() {
        XMediatorLogger.debug(Category.moloco) { "Adapter load() called" }
        val activity = activityWeakReference?.get()

        // Fails at once with MISSING_ACTIVITY when the weak reference is null or cleared; no
        // interstitial is created in that case.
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
        Moloco.createInterstitial(
            MolocoAdapter.mediationInfo,
            loadParams.placement,
            null,
            this
        )
    }

    /**
     * False while no ad exists; otherwise it mirrors Moloco's isLoaded, so an ad that was created
     * but is not loaded reports false.
     */
    override val isReady: Boolean
        get() = molocoInterstitialAd?.isLoaded ?: false

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.moloco) { "Adapter show() called" }
        // A new show listener is built on each call; if no ad was created the call is skipped and
        // no show callback fires.
        molocoInterstitialAd?.show(showListener())
    }

    override fun onDestroy() {
        XMediatorLogger.debug(Category.moloco) { "Adapter destroy() called" }
        molocoInterstitialAd?.destroy()
    }

    private fun showListener() = object : InterstitialAdShowListener {
        // A successful show is forwarded to showListener as onShowed.
        override fun onAdShowSuccess(ad: MolocoAd) {
            XMediatorLogger.debug(Category.moloco) { "onAdShowSuccess" }
            showListener?.onShowed()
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

    private fun loadListener() = object : AdLoad.Listener {
        override fun onAdLoadSuccess(ad: MolocoAd) {
            XMediatorLogger.info(Category.moloco) { "onLoaded" }
            loadListener?.onLoaded(AdapterLoadInfo())
        }

        // The error type's enum ordinal is reported as the code and its name as the error name;
        // for example, the first constant gives code 0.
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
}
