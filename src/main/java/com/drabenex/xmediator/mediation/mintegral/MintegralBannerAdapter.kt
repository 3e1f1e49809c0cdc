/*
 * Loads one Mintegral banner and reports its events to the mediation layer. load() needs a
 * still-live activity. It builds an MBBannerView, exposes it as view, attaches the shared listener
 * and requests either a bid-token load or a plain load. SDK callbacks then drive loadListener for
 * the load result and showListener for impression, click and full-screen show. destroy() releases
 * the stored banner view.
 */
package com.drabenex.xmediator.mediation.mintegral

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.utils.mintegral
import com.mbridge.msdk.out.BannerAdWithCodeListener
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds
import java.lang.ref.WeakReference
import com.mbridge.msdk.out.BannerSize as MBBannerSize

class MintegralBannerAdapter(
    private val loadParams: MintegralLoadParams,
    private val activityWeakReference: WeakReference<Activity>?,
    private val bannerSize: BannerSize,
) : BannerAdapter {
    /**
     * Assigned at the end of load(); the listener callbacks read creative and request ids from it,
     * and destroy() releases it.
     */
    private var mbBannerView: MBBannerView? = null

    /**
     * Impressions are forwarded from the SDK's onLogImpression callback through
     * showListener.onNetworkImpression.
     */
    override var networkImpressionAware = true
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null

    override fun load() {
        XMediatorLogger.debug(Category.mintegral) { "onLoad" }
        val activity = activityWeakReference?.get()
        // The activity may already have been collected, so load fails with MISSING_ACTIVITY and
        // creates no view.
        if (activity == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorMessage = "MISSING_ACTIVITY"))
            return
        }
        val mbBannerView = MBBannerView(activity)
        // Set before the load request, so view is non-null even if the load later fails.
        this.view = mbBannerView
        mbBannerView.init(bannerSize.toAdSize(), loadParams.placementId, loadParams.unitId)
        mbBannerView.setBannerAdListener(adListener)
        // A non-null bid token selects the bid load path; otherwise the view loads by placement
        // and unit id alone.
        if (loadParams.bidToken != null) {
            XMediatorLogger.debug(Category.mintegral) { "to load from bid" }
            mbBannerView.loadFromBid(loadParams.bidToken)
        } else {
            XMediatorLogger.debug(Category.mintegral) { "to load" }
            mbBannerView.load()
        }
        this.mbBannerView = mbBannerView
    }

    override fun destroy() {
        XMediatorLogger.debug(Category.mintegral) { "destroy" }
        // Does nothing when load returned early for a missing activity, because no view was
        // stored.
        mbBannerView?.release()
    }

    /**
     * One listener instance for this adapter; callbacks read mbBannerView when they fire, not when
     * the listener is created.
     */
    private val adListener = object : BannerAdWithCodeListener {
        override fun onLoadSuccessed(mBridgeIds: MBridgeIds?) {
            XMediatorLogger.info(Category.mintegral) { "onLoadSuccessed creativeId ${mbBannerView?.creativeIdWithUnitId} requestId: ${mbBannerView?.requestId} for $mBridgeIds" }
            // The creative id comes from the stored view and is null if that view is not set.
            loadListener?.onLoaded(AdapterLoadInfo(creativeId = mbBannerView?.creativeIdWithUnitId))
        }

        override fun onLogImpression(mBridgeIds: MBridgeIds?) {
            XMediatorLogger.info(Category.mintegral) { "onLogImpression for $mBridgeIds" }
            showListener?.onNetworkImpression()
        }

        override fun onClick(mBridgeIds: MBridgeIds?) {
            XMediatorLogger.debug(Category.mintegral) { "onClick for $mBridgeIds" }
            showListener?.onClicked()
        }

        // Leave-app, close-full-screen and close-banner events are only logged and not forwarded
        // to any listener.
        override fun onLeaveApp(mBridgeIds: MBridgeIds?) {
            XMediatorLogger.debug(Category.mintegral) { "onLeaveApp for $mBridgeIds" }
        }

        override fun showFullScreen(mBridgeIds: MBridgeIds?) {
            XMediatorLogger.debug(Category.mintegral) { "showFullScreen for $mBridgeIds" }
            // Expanding to full screen is reported to the host as the ad being shown.
            showListener?.onShowed()
        }

        override fun closeFullScreen(mBridgeIds: MBridgeIds?) {
            XMediatorLogger.debug(Category.mintegral) { "closeFullScreen for $mBridgeIds" }
        }

        override fun onCloseBanner(mBridgeIds: MBridgeIds?) {
            XMediatorLogger.debug(Category.mintegral) { "onCloseBanner for $mBridgeIds" }
        }

        override fun onLoadFailedWithCode(mBridgeIds: MBridgeIds?, errorCode: Int, errorMessage: String?) {
            XMediatorLogger.error(Category.mintegral) { "onLoadFailedWithCode for $mBridgeIds errorCode: $errorCode errorMessage: $errorMessage" }
            // The network's error code and message are passed through, with the middle argument
            // left null.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorCode,
                    null,
                    errorMessage
                )
            )
        }
    }
}

/**
 * Mrec gets its own size; Tablet and Phone map to the same size.
 */
private fun BannerSize.toAdSize(): MBBannerSize =
    when (this) {
        BannerSize.Mrec -> MBBannerSize(2, 0, 0)
        BannerSize.Tablet -> MBBannerSize(3, 0, 0)
        BannerSize.Phone -> MBBannerSize(3, 0, 0)
    }
