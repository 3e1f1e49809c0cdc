/*
 * Wraps a Mintegral MBRewardVideoHandler behind FullScreenCustomAdapter, mirroring
 * InterstitialCustomAdapter but also holding a RewardListener. load builds the handler and starts
 * a bid or waterfall load, and setRewardedListener must run before show for a reward to be
 * forwarded. One shared SDK listener routes load results, show events and the reward to whichever
 * listeners are set when each callback fires.
 */
package com.drabenex.xmediator.mediation.mintegral.adapters

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.utils.mintegral
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardVideoWithCodeListener
import com.mbridge.msdk.out.RewardInfo

internal class RewardedCustomAdapter : FullScreenCustomAdapter {
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    /**
     * Set only through setRewardedListener; while it is null, a completed view grants nothing.
     */
    private var rewardListener: RewardListener? = null
    /**
     * Null before load and after destroy, which makes isReady false and show a no-op.
     */
    private var handler: MBRewardVideoHandler? = null

    override val isReady: Boolean
        get() = handler?.isReady() ?: false

    override fun load(activity: Activity, loadParams: MintegralLoadParams) {
        // Each load makes a new handler, replacing any earlier one.
        val handler = MBRewardVideoHandler(activity, loadParams.placementId, loadParams.unitId)
        handler.setRewardVideoListener(listener)
        this.handler = handler
        // With a bid token the handler loads that bid; with null it calls load() instead.
        if (loadParams.bidToken != null) handler.loadFromBid(loadParams.bidToken) else handler.load()
    }

    override fun setRewardedListener(rewardListener: RewardListener) {
        this.rewardListener = rewardListener
    }

    override fun show() {
        handler?.show()
    }

    override fun destroy() {
        handler = null
    }

    private val listener = object : RewardVideoWithCodeListener {
        override fun onVideoLoadSuccess(mBridgeIds: MBridgeIds?) {
            XMediatorLogger.info(Category.mintegral) { "Rewarded onVideoLoadSuccess for $mBridgeIds" }
            // The creative id is read from the handler most recently stored in this.handler.
            loadListener?.onLoaded(AdapterLoadInfo(creativeId = handler?.creativeIdWithUnitId))
        }

        override fun onVideoLoadFailWithCode(mBridgeIds: MBridgeIds?, errorCode: Int, errorMessage: String?) {
            XMediatorLogger.error(Category.mintegral) { "Rewarded onVideoLoadFailWithCode for $mBridgeIds: $errorCode $errorMessage" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode, null, errorMessage))
        }

        override fun onAdShow(mBridgeIds: MBridgeIds?) {
            showListener?.onShowed()
        }

        override fun onVideoAdClicked(mBridgeIds: MBridgeIds?) {
            showListener?.onClicked()
        }

        override fun onShowFailWithCode(mBridgeIds: MBridgeIds?, errorCode: Int, errorMessage: String?) {
            XMediatorLogger.error(Category.mintegral) { "Rewarded onShowFailWithCode for $mBridgeIds: $errorCode $errorMessage" }
            // Show failures carry the SDK's code and message into ShowFailed.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorCode, errorMessage))
        }

        override fun onAdClose(mBridgeIds: MBridgeIds?, rewardInfo: RewardInfo?) {
            // The reward is earned only when the video was watched to its end.
            if (rewardInfo?.isCompleteView == true) rewardListener?.onEarnReward()
            // The reward is signalled before the dismissal, so the host sees it before the ad is
            // reported closed; a null rewardInfo counts as not watched.
            showListener?.onDismissed()
        }
    }
}
