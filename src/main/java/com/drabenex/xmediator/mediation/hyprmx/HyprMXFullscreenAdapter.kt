/*
 * Loads and shows interstitial and rewarded ads through a named placement fetched from the SDK.
 * When avoidInUse is set, a shared set of placement names keeps two adapter instances from loading
 * the same placement at once: load claims the name and destroy frees it. isReady asks the
 * placement itself. Showing routes the SDK's events through one listener to the host's show and
 * reward listeners.
 */
package com.drabenex.xmediator.mediation.hyprmx

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.mediation.hyprmx.utils.logInfo
import com.hyprmx.android.sdk.core.HyprMX
import com.hyprmx.android.sdk.core.HyprMXError
import com.hyprmx.android.sdk.core.Placement
import com.hyprmx.android.sdk.core.PlacementShowListener

/**
 * Interstitials and rewarded ads alike: the placement's type decides whether the SDK rewards.
 */
class HyprMXFullscreenAdapter(
    private val loadParams: HyprMXLoadParams,
    private val avoidInUse: Boolean
) : FullscreenAdapter() {

    private var placement: Placement? = null

    /**
     * Marks that this instance holds its placement in the shared set, so only the holder frees it
     * on destroy.
     */
    private var wasAdded = false

    override val isReady get() = placement?.isAdAvailable() == true

    override fun onLoad() {
        val placementName = loadParams.placementName
        // An instance that already holds the name may load again. For example, a second adapter
        // for placement "A" with avoidInUse fails with ALREADY_LOADED until the first is
        // destroyed. Without avoidInUse, it loads anyway.
        if (avoidInUse && !wasAdded && placementsInUse.contains(placementName)) {
            logInfo("Load") { "ALREADY_LOADED placement: $placementName" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorMessage = "ALREADY_LOADED"))
            return
        }
        // The name is added even when avoidInUse is false, so such adapters still block avoidInUse
        // adapters of the same placement.
        wasAdded = true
        placementsInUse.add(placementName)
        val placement = HyprMX.getPlacement(placementName)
        this.placement = placement
        placement.loadAd { error ->
            logInfo("Load") { "placement: $placementName error: ${error?.message}" }
            if (error == null) loadListener?.onLoaded(placement.creativeId)
            else loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(errorCode = error.code, errorMessage = error.message)
            )
        }
    }

    override fun onShowed(activity: Activity) {
        // Does nothing when no ad was loaded or the adapter was destroyed.
        placement?.showAd(placementListener)
    }

    override fun onDestroy() {
        // Only the holder removes the name. Destroying an adapter that never loaded, or whose load
        // was refused, leaves another adapter's claim in place.
        if (wasAdded) placementsInUse.remove(loadParams.placementName)
        wasAdded = false
        placement = null
    }

    private val placementListener = object : PlacementShowListener {
        override fun onAdStarted(placement: Placement) {
            showListener?.onShowed()
        }

        override fun onAdImpression(placement: Placement) {
            showListener?.onNetworkImpression()
        }

        override fun onAdRewarded(placement: Placement) {
            logInfo("Show") { "reward for placement: ${placement.name}" }
            rewardListener?.onEarnReward()
        }

        override fun onAdClosed(placement: Placement, finished: Boolean) {
            // The dismissal is reported whether or not the ad finished.
            showListener?.onDismissed()
        }

        override fun onAdDisplayError(placement: Placement, error: HyprMXError) {
            logInfo("Show") { "placement: ${placement.name} error: ${error.message}" }
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(error.code, error.message)
            )
        }
    }

    companion object {
        /** Placements that adapter instances hold, from load until destroy. */
        private val placementsInUse = hashSetOf<String>()
    }
}
