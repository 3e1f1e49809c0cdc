/*
 * Wraps a Mintegral full-screen loader as an interstitial adapter and lets only one adapter at a
 * time hold a given unit id. onLoad claims the unit in a process-wide set, then passes the load
 * listener to the custom adapter and starts loading. onShowed passes the show listener and shows
 * the ad. onDestroy frees the unit and destroys the custom adapter, but only if this instance made
 * the claim.
 */
package com.drabenex.xmediator.mediation.mintegral

import android.app.Activity
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.utils.mintegral
import java.lang.ref.WeakReference

internal class MintegralInterstitialAdapter(
    private val loadParams: MintegralLoadParams,
    private val activityWeakReference: WeakReference<Activity>?,
    private val fullScreenCustomAdapter: FullScreenCustomAdapter,
) : InterstitialAdapter() {
    override val isReady: Boolean
        get() = fullScreenCustomAdapter.isReady

    /**
     * Records whether this instance claimed the unit, so onDestroy never frees a unit that another
     * adapter holds.
     */
    private var wasAdded = false

    override fun onLoad() {
        XMediatorLogger.debug(Category.mintegral) { "call onLoad unitId: ${loadParams.unitId}" }
        val activity = activityWeakReference?.get()
        val unitId = loadParams.unitId
        if (activity == null) {
            XMediatorLogger.debug(Category.mintegral) { "MISSING_ACTIVITY unitId: ${loadParams.unitId}" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorMessage = "MISSING_ACTIVITY"))
        } else if (!adUnitsInUse.contains(unitId)) {
            wasAdded = true
            adUnitsInUse.add(unitId)
            loadFullscreen(activity)
        } else {
            XMediatorLogger.debug(Category.mintegral) { "ALREADY_LOADED unitId: ${loadParams.unitId}" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorMessage = "ALREADY_LOADED"))
        }
    }

    private fun loadFullscreen(activity: Activity) {
        // Copied before load so the custom adapter reports its result to this adapter's host
        // listener.
        fullScreenCustomAdapter.loadListener = loadListener
        fullScreenCustomAdapter.load(activity, loadParams)
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.mintegral) { "call onShowed unitId: ${loadParams.unitId}" }
        // Copied at show time, so the listener in place when the ad is shown is the one that
        // receives its events.
        fullScreenCustomAdapter.showListener = showListener
        fullScreenCustomAdapter.show()
    }

    override fun onDestroy() {
        XMediatorLogger.debug(Category.mintegral) { "call onDestroy unitId: ${loadParams.unitId}" }
        if (wasAdded) {
            adUnitsInUse.remove(loadParams.unitId)
            fullScreenCustomAdapter.destroy()
        }
    }

    companion object {
        /*
          Can't have 2 interstitial working with the same unit.
         */
        private val adUnitsInUse = hashSetOf<String?>()
    }
}
