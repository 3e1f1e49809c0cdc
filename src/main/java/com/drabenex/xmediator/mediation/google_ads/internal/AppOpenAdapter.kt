/*
 * Plugs the SDK's app open ad into the shared fullscreen adapter. The base class drives the load,
 * the content callbacks and the host listeners. This class supplies only what differs by format:
 * the "AppOpen" log label, the SDK's static load call and the show on an activity.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.appopen.AppOpenAd
import java.lang.ref.WeakReference

internal class AppOpenAdapter(
    params: GoogleAdsParams,
    application: Application,
    logger: GoogleAdsAdapterLogger,
    activityWeakReference: WeakReference<Activity>?
) : GoogleAdsFullscreenAdapter<AppOpenAd>("AppOpen", params, application, logger, activityWeakReference) {

    override fun load(context: Context, adUnitId: String, request: AdManagerAdRequest, callback: AdLoadCallback<AppOpenAd>) =
        AppOpenAd.load(context, adUnitId, request, callback)

    override fun show(ad: AppOpenAd, activity: Activity) = ad.show(activity)
}
