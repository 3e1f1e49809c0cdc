/*
 * Loads a Unity banner view for the host's banner slot. load needs a live activity; it builds the
 * view at the host's size and starts loading with the optional markup. The shared listener
 * publishes the view and reports loads, impressions and clicks. destroy detaches and releases the
 * view, so a destroyed banner reports nothing more.
 */
package com.drabenex.xmediator.mediation.unity

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.unity.utils.unity
import com.unity3d.ads.BannerErrorInfo
import com.unity3d.ads.BannerView
import com.unity3d.ads.UnityBannerSize
import java.lang.ref.WeakReference

/**
 * A Unity banner view needs the activity; the view is handed to the host once it has loaded.
 */
class UnityBannerAdapter(
    private val bannerSize: BannerSize,
    private val loadParams: UnityLoadParams,
    private val activityWeakReference: WeakReference<Activity>?,
) : BannerAdapter {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    /**
     * True because onBannerShown below forwards onNetworkImpression.
     */
    override var networkImpressionAware: Boolean = true

    /**
     * The view being loaded or shown; the host-facing view points to the same object only once it
     * has loaded.
     */
    private var bannerView: BannerView? = null

    override fun load() {
        // Either the reference or the activity it held may be gone; both cases fail the load.
        val activity = activityWeakReference?.get()
        if (activity == null) {
            XMediatorLogger.info(Category.unity) { "Banner.LoadOnError: no activity" }
            // There is no SDK code for this case, so only a message is given, and no view is
            // created.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorMessage = "MISSING_ACTIVITY"))
            return
        }
        // The host's width and height pass straight through; for example, 320 by 50 is requested
        // as 320 by 50.
        val size = UnityBannerSize(bannerSize.width, bannerSize.height)
        bannerView = BannerView(activity, loadParams.placementId, size).apply {
            // The listener is attached before load, so no early callback is lost.
            listener = bannerListener
            load(loadParams.adMarkup)
        }
    }

    override fun destroy() {
        // Cleared before destroy, so the released view cannot call back into this adapter.
        bannerView?.listener = null
        bannerView?.destroy()
        bannerView = null
        view = null
    }

    /**
     * Initialized with the adapter, before any load can run, so load always finds it set.
     */
    private val bannerListener = object : BannerView.IListener {
        override fun onBannerLoaded(bannerAdView: BannerView) {
            XMediatorLogger.info(Category.unity) { "Banner.Loaded for: ${bannerAdView.placementId}" }
            // Published before onLoaded, so the host can read the view inside that callback.
            view = bannerAdView
            loadListener?.onLoaded()
        }

        override fun onBannerShown(bannerAdView: BannerView) {
            XMediatorLogger.info(Category.unity) { "Banner.OnNetworkImpression for: ${bannerAdView.placementId}" }
            showListener?.onNetworkImpression()
        }

        override fun onBannerClick(bannerAdView: BannerView) {
            XMediatorLogger.debug(Category.unity) { "Banner.OnClicked for: ${bannerAdView.placementId}" }
            showListener?.onClicked()
        }

        override fun onBannerFailedToLoad(bannerAdView: BannerView, errorInfo: BannerErrorInfo) {
            XMediatorLogger.info(Category.unity) { "Banner.LoadOnError: ${errorInfo.errorCode} - ${errorInfo.errorMessage}" }
            // Keeps the SDK's error code name and message for the host.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(errorName = errorInfo.errorCode.name, errorMessage = errorInfo.errorMessage)
            )
        }
    }
}
