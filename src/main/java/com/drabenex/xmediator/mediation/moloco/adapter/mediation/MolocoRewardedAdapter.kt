/*
 * Loads and shows a Moloco rewarded interstitial. onLoad asks Moloco to create the ad with this
 * adapter as the creation callback, and invoke then either reports the creation error or keeps the
 * ad and loads it with the bid response. onShowed shows the kept ad with a fresh show listener
 * that forwards show, click, reward and dismissal, and onDestroy destroys the ad.
 */
package com.drabenex.xmediator.mediation.moloco.adapter.mediation

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.RewardedAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.moloco.entities.MolocoAdapter
import com.drabenex.xmediator.mediation.moloco.entities.MolocoLoadParams
import com.drabenex.xmediator.mediation.moloco.utils.moloco
import com.drabenex.xmediator.mediation.moloco.utils.buildAdErrorMessage
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.RewardedInterstitialAd
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener
import java.lang.ref.WeakReference

/**
 * The rewarded twin of MolocoInterstitialAdapter: also the creation callback passed to
 * Moloco.createRewardedInterstitial, and it forwards the reward.
 */
internal class MolocoRewardedAdapter(
    private val loadParams: MolocoLoadParams,
    private val activityWeakReference: WeakReference<Activity>?
) : RewardedAdapter(), (RewardedInterstitialAd?, MolocoAdError.AdCreateError?) -> Unit {

    /**
     * Set only by a successful creation; until then isReady is false and show and destroy do
     * nothing.
     */
    private var molocoRewardedAd: RewardedInterstitialAd? = null

    override fun invoke(rewardedAd: RewardedInterstitialAd?, error: MolocoAdError.AdCreateError?) {
        if (rewardedAd == null) {
            // Each missing part of the error gets a default, so a call with both arguments null
            // reports code -100 and the name UNKNOWN_ERROR.
            val errorCode = error?.errorCode ?: -100
            val errorName = error?.name ?: "UNKNOWN_ERROR"
            val errorDescription = error?.description ?: "Moloco didn't return specific error"
            XMediatorLogger.info(Category.moloco) { "Failed to create rewarded: $errorName - code: $errorCode - description: $errorDescription" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode, errorName, errorDescription))
            return
        }
        molocoRewardedAd = rewardedAd
        // A null bidResponse is passed through as is, and each load gets a new AdLoad listener.
        rewardedAd.load(loadParams.bidResponse, loadListener())
    }

    override fun onLoad() {
        XMediatorLogger.debug(Category.moloco) { "Adapter load() called" }
        // The activity is only checked for presence here and is not passed to Moloco.
        if (activityWeakReference?.get() == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY", null))
            return
        }
        // mediationInfo is whatever initialize stored in MolocoAdapter, still null if initialize
        // never ran; Moloco calls back into invoke with the result.
        Moloco.createRewardedInterstitial(MolocoAdapter.mediationInfo, loadParams.placement, null, this)
    }

    override val isReady: Boolean
        get() = molocoRewardedAd?.isLoaded ?: false

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.moloco) { "Adapter show() called" }
        molocoRewardedAd?.show(showListener())
    }

    override fun onDestroy() {
        XMediatorLogger.debug(Category.moloco) { "Adapter destroy() called" }
        molocoRewardedAd?.destroy()
    }

    /**
     * Maps Moloco's show events onto the host's show and reward listeners.
     */
    private fun showListener() = object : RewardedInterstitialAdShowListener {
        override fun onAdShowSuccess(ad: MolocoAd) {
            XMediatorLogger.debug(Category.moloco) { "onAdShowSuccess" }
            showListener?.onShowed()
        }

        override fun onAdShowFailed(error: MolocoAdError) {
            XMediatorLogger.error(Category.moloco) { error.buildAdErrorMessage() }
            // The error type's ordinal serves as the code and its name as the message, so the
            // fourth enum constant gives code 3.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(error.errorType.ordinal, error.errorType.name))
        }

        override fun onUserRewarded(ad: MolocoAd) {
            XMediatorLogger.debug(Category.moloco) { "onUserRewarded" }
            // The reward is forwarded as its own event, separately from onAdHidden.
            rewardListener?.onEarnReward()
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
            // The load info is built with its defaults, since no creative id is read here.
            loadListener?.onLoaded(AdapterLoadInfo())
        }

        override fun onAdLoadFailed(error: MolocoAdError) {
            XMediatorLogger.info(Category.moloco) { error.buildAdErrorMessage() }
            // Load failures use the same ordinal and name mapping as show failures and add the
            // SDK's description.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(error.errorType.ordinal, error.errorType.name, error.description)
            )
        }
    }
}
