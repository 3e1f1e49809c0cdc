/*
 * Plugs the SDK's ad manager interstitial into the shared fullscreen adapter, which handles
 * loading, readiness, show callbacks and cleanup. This class only names the format for logs and
 * supplies the static load call and the show on the given activity.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import java.lang.ref.WeakReference

internal class InterstitialAdapter(
    params: GoogleAdsParams,
    application: Application,
    logger: GoogleAdsAdapterLogger,
    activityWeakReference: WeakReference<Activity>?
) : GoogleAdsFullscreenAdapter<AdManagerInterstitialAd>("Interstitial", params, application, logger, activityWeakReference) {

    override fun load(context: Context, adUnitId: String, request: AdManagerAdRequest, callback: AdLoadCallback<AdManagerInterstitialAd>) =
        AdManagerInterstitialAd.load(context, adUnitId, request, callback)

    override fun show(ad: AdManagerInterstitialAd, activity: Activity) = ad.show(activity)
}
