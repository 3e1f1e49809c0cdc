// Stand-in for the Google Mobile Ads SDK (Google Ad Manager; not served here): its rewarded ad, which
// earns its reward after the impression.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.loadFullScreen

class RewardedAd private constructor(responseInfo: ResponseInfo) : FullScreenAd(responseInfo) {
    fun show(activity: Activity, listener: OnUserEarnedRewardListener) = play { listener.onUserEarnedReward() }

    companion object {
        /**
         * Context and request are ignored here; every started load fills.
         */
        fun load(context: Context, adUnitId: String, request: AdManagerAdRequest, callback: AdLoadCallback<RewardedAd>) =
            loadFullScreen(adUnitId, callback) { RewardedAd(it) }
    }
}
