/*
 * Plugs the SDK's rewarded ad into the shared fullscreen adapter. Besides the static load, it
 * shows the ad with a reward callback that logs and notifies the host's reward listener. The
 * reward is the one event the base class's content callback does not cover.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import java.lang.ref.WeakReference

internal class RewardedAdapter(
    params: GoogleAdsParams,
    application: Application,
    private val logger: GoogleAdsAdapterLogger,
    activityWeakReference: WeakReference<Activity>?
) : GoogleAdsFullscreenAdapter<RewardedAd>("Rewarded", params, application, logger, activityWeakReference) {

    override fun load(context: Context, adUnitId: String, request: AdManagerAdRequest, callback: AdLoadCallback<RewardedAd>) =
        RewardedAd.load(context, adUnitId, request, callback)

    override fun show(ad: RewardedAd, activity: Activity) = ad.show(activity) {
        logger.info { "Rewarded.OnEarnReward" }
        rewardListener?.onEarnReward()
    }
}
