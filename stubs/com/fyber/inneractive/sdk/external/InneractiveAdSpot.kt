// Stand-in for the Fyber (Inneractive) ads SDK (not served here): its ad spots. A spot fills once the SDK is
// initialized; a full-screen show plays impression, reward (where a reward listener is set) and dismissal, and a
// banner counts its impression when its view is attached to a window. Callbacks come on the main thread.
package com.fyber.inneractive.sdk.external

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup

enum class InneractiveErrorCode { SDK_NOT_INITIALIZED, SPOT_NOT_READY }

class InneractiveAdRequest(val spotId: String)

object InneractiveAdSpotManager {
    fun get() = this

    fun createSpot() = InneractiveAdSpot()
}

class InneractiveAdSpot internal constructor() {
    interface RequestListener {
        fun onInneractiveSuccessfulAdRequest(adSpot: InneractiveAdSpot)
        fun onInneractiveFailedAdRequest(adSpot: InneractiveAdSpot, errorCode: InneractiveErrorCode)
    }

    var requestListener: RequestListener? = null
    var creativeId: String? = null
        private set
    var isReady = false
        internal set

    fun addUnitController(controller: InneractiveUnitController) {
        controller.adSpot = this
    }

    /** Fills the spot that the request names. */
    fun requestAd(request: InneractiveAdRequest) = onMainThread {
        val appId = InneractiveAdManager.appId
        if (appId == null) {
            requestListener?.onInneractiveFailedAdRequest(this, InneractiveErrorCode.SDK_NOT_INITIALIZED)
            return@onMainThread
        }
        // Every request made after init fills here, with a creative id built from the app and spot
        // ids, while the real SDK can fail with NO_FILL.
        creativeId = "$appId-${request.spotId}"
        isReady = true
        requestListener?.onInneractiveSuccessfulAdRequest(this)
    }

    fun destroy() {
        isReady = false
        requestListener = null
    }
}

abstract class InneractiveUnitController {
    internal var adSpot: InneractiveAdSpot? = null
}

interface InneractiveFullscreenAdEventsListener {
    fun onAdImpression(adSpot: InneractiveAdSpot)
    fun onAdClicked(adSpot: InneractiveAdSpot)
    fun onAdDismissed(adSpot: InneractiveAdSpot)
    fun onAdEnteredErrorState(adSpot: InneractiveAdSpot?, errorCode: InneractiveErrorCode)
}

fun interface InneractiveFullScreenAdRewardedListener {
    fun onAdRewarded(adSpot: InneractiveAdSpot)
}

class InneractiveFullscreenUnitController : InneractiveUnitController() {
    var eventsListener: InneractiveFullscreenAdEventsListener? = null
    var rewardedListener: InneractiveFullScreenAdRewardedListener? = null

    /** Plays the filled ad once; a spot that is not ready fails. */
    fun show(activity: Activity) = onMainThread {
        val spot = adSpot?.takeIf { it.isReady }
        if (spot == null) {
            eventsListener?.onAdEnteredErrorState(adSpot, InneractiveErrorCode.SPOT_NOT_READY)
            return@onMainThread
        }
        spot.isReady = false
        // Impression, reward and dismissal come in one main-thread task with no user action; the
        // real SDK dismisses only when the user closes the ad.
        eventsListener?.onAdImpression(spot)
        rewardedListener?.onAdRewarded(spot)
        eventsListener?.onAdDismissed(spot)
    }
}

interface InneractiveAdViewEventsListener {
    fun onAdImpression(adSpot: InneractiveAdSpot)
    fun onAdClicked(adSpot: InneractiveAdSpot)
}

class InneractiveAdViewUnitController : InneractiveUnitController() {
    var eventsListener: InneractiveAdViewEventsListener? = null

    /** Places the filled ad's view in the container. */
    fun bindView(container: ViewGroup) {
        val spot = adSpot?.takeIf { it.isReady } ?: return
        container.addView(View(container.context).apply {
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(view: View) {
                    eventsListener?.onAdImpression(spot)
                }

                override fun onViewDetachedFromWindow(view: View) {}
            })
        })
    }
}

private fun onMainThread(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}
