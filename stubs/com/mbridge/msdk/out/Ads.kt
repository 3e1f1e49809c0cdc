// Stand-in for the Mintegral (MBridge) ads SDK (not served here): its ads. A load fills once the SDK is
// initialized, with a creative id made from the unit and the bid token or placement; a full-screen show
// plays show and close (with the reward info of a watched video); a loaded banner logs its impression when
// it is attached to a window. Callbacks come on the main thread.
package com.mbridge.msdk.out

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import java.util.UUID

data class MBridgeIds(val placementId: String?, val unitId: String?, val bidToken: String? = null)

class RewardInfo(val isCompleteView: Boolean)

class BannerSize(val type: Int, val width: Int, val height: Int)

/** What every ad here shares: a fill once the SDK is initialized, played once. */
private class Fill(private val placementId: String?, private val unitId: String?) {
    var ids = MBridgeIds(placementId, unitId)
    var creativeId: String? = null
    var ready = false

    fun load(bidToken: String?, onLoaded: (MBridgeIds) -> Unit, onFailed: (MBridgeIds, Int, String) -> Unit) = onMainThread {
        ids = MBridgeIds(placementId, unitId, bidToken)
        // Posting to the main thread matches where the real SDK calls back, but no request is
        // made: any unit fills once init has run, while the real SDK fetches the ad from its
        // servers.
        if (MBridgeSDKFactory.getMBridgeSDK().appId == null) {
            onFailed(ids, NOT_INITIALIZED, "SDK is not initialized")
        } else {
            creativeId = "$unitId-${(bidToken ?: placementId).hashCode().toUInt().toString(16)}"
            ready = true
            onLoaded(ids)
        }
    }

    fun play(onPlay: (MBridgeIds) -> Unit, onFailed: (MBridgeIds, Int, String) -> Unit) = onMainThread {
        if (ready) {
            ready = false
            // Show and close both run in this one posted block; the real SDK shows the ad full
            // screen, and close comes only when the user dismisses it.
            onPlay(ids)
        } else {
            onFailed(ids, NOT_READY, "Ad is not ready")
        }
    }

    private fun onMainThread(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    companion object {
        const val NOT_INITIALIZED = 1
        const val NOT_READY = 2
    }
}

interface NewInterstitialWithCodeListener {
    fun onResourceLoadSuccess(mBridgeIds: MBridgeIds?)
    fun onResourceLoadFailWithCode(mBridgeIds: MBridgeIds?, errorCode: Int, errorMessage: String?)
    fun onAdShow(mBridgeIds: MBridgeIds?)
    fun onAdClicked(mBridgeIds: MBridgeIds?)
    fun onShowFailWithCode(mBridgeIds: MBridgeIds?, errorCode: Int, errorMessage: String?)
    fun onAdClose(mBridgeIds: MBridgeIds?, rewardInfo: RewardInfo?)
}

class MBNewInterstitialHandler(context: Context, placementId: String?, unitId: String?) {
    private val fill = Fill(placementId, unitId)
    private var listener: NewInterstitialWithCodeListener? = null
    val creativeIdWithUnitId: String? get() = fill.creativeId

    fun setInterstitialVideoListener(listener: NewInterstitialWithCodeListener) {
        this.listener = listener
    }

    fun load() = loadWith(null)

    fun loadFromBid(bidToken: String) = loadWith(bidToken)

    private fun loadWith(bidToken: String?) = fill.load(bidToken, { listener?.onResourceLoadSuccess(it) }) { ids, code, message ->
        listener?.onResourceLoadFailWithCode(ids, code, message)
    }

    fun isReady() = fill.ready

    fun show() = fill.play({
        listener?.onAdShow(it)
        // The interstitial also reports a complete view on every close here; the real SDK reports
        // whether the user watched the video through.
        listener?.onAdClose(it, RewardInfo(isCompleteView = true))
    }) { ids, code, message -> listener?.onShowFailWithCode(ids, code, message) }
}

interface RewardVideoWithCodeListener {
    fun onVideoLoadSuccess(mBridgeIds: MBridgeIds?)
    fun onVideoLoadFailWithCode(mBridgeIds: MBridgeIds?, errorCode: Int, errorMessage: String?)
    fun onAdShow(mBridgeIds: MBridgeIds?)
    fun onVideoAdClicked(mBridgeIds: MBridgeIds?)
    fun onShowFailWithCode(mBridgeIds: MBridgeIds?, errorCode: Int, errorMessage: String?)
    fun onAdClose(mBridgeIds: MBridgeIds?, rewardInfo: RewardInfo?)
}

class MBRewardVideoHandler(context: Context, placementId: String?, unitId: String?) {
    private val fill = Fill(placementId, unitId)
    private var listener: RewardVideoWithCodeListener? = null
    val creativeIdWithUnitId: String? get() = fill.creativeId

    fun setRewardVideoListener(listener: RewardVideoWithCodeListener) {
        this.listener = listener
    }

    fun load() = loadWith(null)

    fun loadFromBid(bidToken: String) = loadWith(bidToken)

    private fun loadWith(bidToken: String?) = fill.load(bidToken, { listener?.onVideoLoadSuccess(it) }) { ids, code, message ->
        listener?.onVideoLoadFailWithCode(ids, code, message)
    }

    fun isReady() = fill.ready

    /** The video plays to its end, so the reward info says it was watched whole. */
    fun show() = fill.play({
        listener?.onAdShow(it)
        listener?.onAdClose(it, RewardInfo(isCompleteView = true))
    }) { ids, code, message -> listener?.onShowFailWithCode(ids, code, message) }
}

interface BannerAdWithCodeListener {
    fun onLoadSuccessed(mBridgeIds: MBridgeIds?)
    fun onLoadFailedWithCode(mBridgeIds: MBridgeIds?, errorCode: Int, errorMessage: String?)
    fun onLogImpression(mBridgeIds: MBridgeIds?)
    fun onClick(mBridgeIds: MBridgeIds?)
    fun onLeaveApp(mBridgeIds: MBridgeIds?)
    fun showFullScreen(mBridgeIds: MBridgeIds?)
    fun closeFullScreen(mBridgeIds: MBridgeIds?)
    fun onCloseBanner(mBridgeIds: MBridgeIds?)
}

/** Type 2 is the 300x250 medium rectangle; other types take the size given, or 320x50 without one. */
class MBBannerView(context: Context) : FrameLayout(context) {
    private var fill = Fill(null, null)
    private var listener: BannerAdWithCodeListener? = null
    val creativeIdWithUnitId: String? get() = fill.creativeId
    var requestId: String? = null
        private set

    fun init(size: BannerSize, placementId: String?, unitId: String?) {
        fill = Fill(placementId, unitId)
        layoutParams = when {
            size.type == 2 -> ViewGroup.LayoutParams(300, 250)
            size.width > 0 -> ViewGroup.LayoutParams(size.width, size.height)
            else -> ViewGroup.LayoutParams(320, 50)
        }
    }

    fun setBannerAdListener(listener: BannerAdWithCodeListener) {
        this.listener = listener
    }

    fun load() = loadWith(null)

    fun loadFromBid(bidToken: String) = loadWith(bidToken)

    private fun loadWith(bidToken: String?) {
        requestId = UUID.randomUUID().toString()
        fill.load(bidToken, { listener?.onLoadSuccessed(it) }) { ids, code, message ->
            listener?.onLoadFailedWithCode(ids, code, message)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        fill.play({ listener?.onLogImpression(it) }) { _, _, _ -> }
    }

    fun release() {
        listener = null
    }
}
