/*
 * Drives one Unity Ads placement through load and show using the SDK's static calls. A local
 * loaded flag stands for readiness: the load callback sets it, and it is cleared when a show
 * starts or fails, or when the adapter is destroyed. The two listener objects are fields, so every
 * load and show of this adapter reports through the same instances.
 */
package com.drabenex.xmediator.mediation.unity

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.unity.utils.unity
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsLoadOptions

/**
 * Interstitial and rewarded ads alike: a placement's own type decides how it plays, and a completed
 * show earns the reward where the host listens for one.
 */
class UnityFullscreenAdapter(private val loadParams: UnityLoadParams) : FullscreenAdapter() {

    /**
     * The SDK is not asked whether the placement is ready; this flag alone answers isReady.
     */
    private var loaded = false

    override val isReady get() = loaded

    override fun onLoad() {
        // The markup is passed as it is, null included.
        val loadOptions = UnityAdsLoadOptions().apply { setAdMarkup(loadParams.adMarkup) }
        UnityAds.load(loadParams.placementId, loadOptions, unityLoadListener)
    }

    override fun onShowed(activity: Activity) {
        UnityAds.show(activity, loadParams.placementId, unityShowListener)
    }

    override fun onDestroy() {
        // Only the flag is reset, as this adapter holds no ad object.
        loaded = false
    }

    private val unityLoadListener = object : IUnityAdsLoadListener {
        override fun onUnityAdsAdLoaded(placementId: String) {
            XMediatorLogger.info(Category.unity) { "Fullscreen.Loaded for: $placementId" }
            // Set before onLoaded, so isReady reads true inside the host's callback.
            loaded = true
            loadListener?.onLoaded()
        }

        override fun onUnityAdsFailedToLoad(placementId: String, error: UnityAds.UnityAdsLoadError, message: String) {
            XMediatorLogger.info(Category.unity) { "Fullscreen.LoadOnError for: $placementId: $error - $message" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = error.name, errorMessage = message))
        }
    }

    private val unityShowListener = object : IUnityAdsShowListener {
        override fun onUnityAdsShowStart(placementId: String) {
            XMediatorLogger.debug(Category.unity) { "Fullscreen.OnShowed for: $placementId" }
            // Cleared as the show starts, so one load backs one show.
            loaded = false
            showListener?.onShowed()
            // The show start counts both as the host's show and as the network impression.
            showListener?.onNetworkImpression()
        }

        override fun onUnityAdsShowClick(placementId: String) {
            XMediatorLogger.debug(Category.unity) { "Fullscreen.OnClicked for: $placementId" }
            showListener?.onClicked()
        }

        override fun onUnityAdsShowComplete(placementId: String, state: UnityAds.UnityAdsShowCompletionState) {
            XMediatorLogger.debug(Category.unity) { "Fullscreen.OnDismissed for: $placementId, state: $state" }
            // Example: a SKIPPED completion state still reports dismissal, but no reward.
            if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) rewardListener?.onEarnReward()
            showListener?.onDismissed()
        }

        override fun onUnityAdsShowFailure(placementId: String, error: UnityAds.UnityAdsShowError, message: String) {
            XMediatorLogger.error(Category.unity) { "Fullscreen.ShowOnError for: $placementId: $error - $message" }
            // A failed show also ends readiness; the SDK's error and message are joined into one
            // text, as "error: message".
            loaded = false
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(message = "$error: $message"))
        }
    }
}
