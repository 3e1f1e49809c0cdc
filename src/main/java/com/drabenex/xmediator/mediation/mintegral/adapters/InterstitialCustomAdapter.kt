/*
 * Wraps a Mintegral MBNewInterstitialHandler behind FullScreenCustomAdapter. load builds the
 * handler and starts a bid or waterfall load, one shared SDK listener object forwards load results
 * to loadListener and show events to showListener, and destroy drops the handler. The listeners
 * are read when each callback fires, so the caller must assign them before load and before show.
 */
package com.drabenex.xmediator.mediation.mintegral.adapters

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.utils.mintegral
import com.mbridge.msdk.out.MBNewInterstitialHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.NewInterstitialWithCodeListener
import com.mbridge.msdk.out.RewardInfo

internal class InterstitialCustomAdapter : FullScreenCustomAdapter {
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    /**
     * Null before load and after destroy, which makes isReady false and show a no-op.
     */
    private var handler: MBNewInterstitialHandler? = null

    override val isReady: Boolean
        get() = handler?.isReady() ?: false

    override fun load(activity: Activity, loadParams: MintegralLoadParams) {
        // Each load makes a new handler and replaces the earlier one.
        val handler = MBNewInterstitialHandler(activity, loadParams.placementId, loadParams.unitId)
        // The listener is attached before the load starts, so the load's result has somewhere to
        // go.
        handler.setInterstitialVideoListener(listener)
        this.handler = handler
        if (loadParams.bidToken != null) handler.loadFromBid(loadParams.bidToken) else handler.load()
    }

    override fun show() {
        handler?.show()
    }

    override fun destroy() {
        handler = null
    }

    private val listener = object : NewInterstitialWithCodeListener {
        override fun onResourceLoadSuccess(mBridgeIds: MBridgeIds?) {
            XMediatorLogger.info(Category.mintegral) { "Interstitial onResourceLoadSuccess for $mBridgeIds" }
            // The creative id is read from the handler most recently stored in this.handler.
            loadListener?.onLoaded(AdapterLoadInfo(creativeId = handler?.creativeIdWithUnitId))
        }

        override fun onResourceLoadFailWithCode(mBridgeIds: MBridgeIds?, errorCode: Int, errorMessage: String?) {
            XMediatorLogger.error(Category.mintegral) { "Interstitial onResourceLoadFailWithCode for $mBridgeIds: $errorCode $errorMessage" }
            // The SDK's code and message are passed on unchanged as a RequestFailed.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode, null, errorMessage))
        }

        override fun onAdShow(mBridgeIds: MBridgeIds?) {
            showListener?.onShowed()
        }

        override fun onAdClicked(mBridgeIds: MBridgeIds?) {
            showListener?.onClicked()
        }

        override fun onShowFailWithCode(mBridgeIds: MBridgeIds?, errorCode: Int, errorMessage: String?) {
            XMediatorLogger.error(Category.mintegral) { "Interstitial onShowFailWithCode for $mBridgeIds: $errorCode $errorMessage" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorCode, errorMessage))
        }

        // Closing ends the show; rewardInfo is not consulted, since this adapter forwards no
        // reward.
        override fun onAdClose(mBridgeIds: MBridgeIds?, rewardInfo: RewardInfo?) {
            showListener?.onDismissed()
        }
    }
}
