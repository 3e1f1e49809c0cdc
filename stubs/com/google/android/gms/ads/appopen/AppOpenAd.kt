// Stand-in for the Google Mobile Ads SDK (Google Ad Manager; not served here): its app open ad.
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.loadFullScreen

class AppOpenAd private constructor(responseInfo: ResponseInfo) : FullScreenAd(responseInfo) {
    fun show(activity: Activity) = play()

    companion object {
        // Context and request are ignored here; every started load fills.
        fun load(context: Context, adUnitId: String, request: AdManagerAdRequest, callback: AdLoadCallback<AppOpenAd>) =
            loadFullScreen(adUnitId, callback) { AppOpenAd(it) }
    }
}
