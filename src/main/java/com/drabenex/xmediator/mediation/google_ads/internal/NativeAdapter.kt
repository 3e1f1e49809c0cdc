/*
 * Loads a native ad through the SDK's ad loader and hands the host a native ad view built from it.
 * The loader's native callback stores the ad and the view before telling the load listener. The
 * shared viewAdListener reports failures, impressions and clicks. destroy frees the ad and drops
 * the view.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.TextView
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import java.lang.ref.WeakReference
import com.drabenex.xmediator.core.domain.mediation.adapters.NativeAdapter as HostNativeAdapter

/** A native ad, rendered as its headline in the SDK's native ad view, which is handed over once loaded. */
internal class NativeAdapter(
    private val params: GoogleAdsParams,
    private val application: Application,
    private val logger: GoogleAdsAdapterLogger,
    private val activityWeakReference: WeakReference<Activity>?
) : HostNativeAdapter {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    override var networkImpressionAware = true

    private var nativeAd: NativeAd? = null

    override fun load() {
        // The same context builds the loader and the views, preferring the live activity over the
        // application.
        val context = activityWeakReference?.get() ?: application
        AdLoader.Builder(context, params.adUnitId)
            .forNativeAd { ad ->
                logger.info { "Native.Loaded, responseId: ${ad.responseInfo.responseId}" }
                nativeAd = ad
                view = NativeAdView(context).apply {
                    // The headline text view is added to the ad view and registered as its
                    // headline asset before setNativeAd binds the ad, so the view shows that
                    // single line of text.
                    headlineView = TextView(context).apply { text = ad.headline }.also { addView(it) }
                    setNativeAd(ad)
                }
                loadListener?.onLoaded(ad.responseInfo.responseId)
            }
            .withAdListener(viewAdListener("Native", logger))
            .build()
            .loadAd(GoogleAdsSetup.adRequest())
    }

    override fun destroy() {
        nativeAd?.destroy()
        nativeAd = null
        view = null
    }
}
