/*
 * Loads a banner into a view of the size the host asks for and reports the outcome to the load
 * listener. The SDK view needs an activity, so load fails at once when none is alive. Otherwise
 * the view is created and kept for destroy, and the host receives it only once the load callback
 * reports no error.
 */
package com.drabenex.xmediator.mediation.hyprmx

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.hyprmx.utils.logInfo
import com.hyprmx.android.sdk.banner.HyprMXBannerView
import java.lang.ref.WeakReference

class HyprMXBannerAdapter(
    private val loadParams: HyprMXLoadParams,
    private val activityWeakReference: WeakReference<Activity>?,
    private val bannerSize: BannerSize
) : BannerAdapter {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    /**
     * The SDK reports no impression of its own, so the host counts it.
     */
    override var networkImpressionAware: Boolean = false

    private var bannerView: HyprMXBannerView? = null

    override fun load() {
        val activity = activityWeakReference?.get()
        // A missing reference and a collected activity both end here: the load fails as
        // MISSING_ACTIVITY and no view is created.
        if (activity == null) {
            logInfo("Banner") { "MISSING_ACTIVITY placement: ${loadParams.placementName}" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorMessage = "MISSING_ACTIVITY"))
            return
        }
        val bannerView = HyprMXBannerView(activity, loadParams.placementName, bannerSize.width, bannerSize.height)
        this.bannerView = bannerView
        // The callback receives a null error on success, and the one log line above serves both
        // outcomes.
        bannerView.loadAd { error ->
            logInfo("Banner") { "placement: ${loadParams.placementName} error: ${error?.message}" }
            if (error == null) {
                // The view is set only after a successful load, so it stays null after a failure.
                view = bannerView
                loadListener?.onLoaded()
            } else {
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(errorCode = error.code, errorMessage = error.message)
                )
            }
        }
    }

    override fun destroy() {
        // destroy frees the SDK view and clears both fields, so a later load starts from scratch.
        bannerView?.destroy()
        bannerView = null
        view = null
    }
}
