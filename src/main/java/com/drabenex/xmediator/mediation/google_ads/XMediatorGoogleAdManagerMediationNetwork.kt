/*
 * Connects the Google Ad Manager SDK to the mediation framework. initialize parses init params,
 * applies their consent, and hands off to the GoogleAdsInitializer singleton, whose shared flag
 * isInitialized later reports. Each ad-format method parses GoogleAdsParams and returns any parse
 * error at once. On success it applies consent and runs GoogleAdsSetup.initialize with the
 * Application, then builds the format's adapter with a logger tagged by ad unit, lifecycle and
 * instance IDs. Consent and setup therefore run again on every adapter creation, not only at init.
 */
package com.drabenex.xmediator.mediation.google_ads

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.google_ads.internal.AppOpenAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.BannerAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleAdsAdapterLogger
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleAdsCategory
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleAdsInitParams
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleAdsInitializer
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleAdsParams
import com.drabenex.xmediator.mediation.google_ads.internal.GoogleAdsSetup
import com.drabenex.xmediator.mediation.google_ads.internal.InterstitialAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.NativeAdapter
import com.drabenex.xmediator.mediation.google_ads.internal.RewardedAdapter
import java.lang.ref.WeakReference

class XMediatorGoogleAdManagerMediationNetwork : MediationNetwork {
    override suspend fun initialize(
            params: Dictionary,
            applicationContext: Context,
            activity: WeakReference<Activity>?
    ): InitResult {
        // Here createFrom yields params directly with no error branch, unlike the per-format
        // parsing below.
        val gAdsInitParams = GoogleAdsInitParams.createFrom(params)

        // Consent is applied before the initializer runs, so the SDK starts with the current
        // consent values.
        GoogleAdsSetup.applyConsent(gAdsInitParams.consentParams.consent)

        return GoogleAdsInitializer.instance.initialize(applicationContext, gAdsInitParams)
    }

    /**
     * Ignores params and context entirely and is always a success; the Boolean reflects only the
     * initializer's shared flag.
     */
    override suspend fun isInitialized(
            params: Dictionary,
            applicationContext: Context
    ): Either<AdapterLoadError, Boolean> = success(GoogleAdsInitializer.initialized)

    override suspend fun createInterstitialAdapter(params: Dictionary, application: Application, activityWeakReference: WeakReference<Activity>?): FullscreenAdapterCreate {
        // The Error branch returns from the whole function; on success, also runs consent and
        // setup as side effects and still yields the parsed params.
        val gAdsParams = when (val loadParams = GoogleAdsParams.createFrom(params)) {
            is Either.Error -> return error(loadParams.error)
            is Either.Success -> loadParams.value.also {
                GoogleAdsSetup.applyConsent(it.consentParams.consent)
                // Setup is invoked with the Application on each creation call, before the adapter
                // is built.
                GoogleAdsSetup.initialize(it.setupParams, application)
            }
        }

        return gAdsParams.let {
            // The logger carries the category name plus ad unit, lifecycle and instance IDs, so
            // each adapter's log lines can be told apart.
            success(InterstitialAdapter(it, application, GoogleAdsAdapterLogger(GoogleAdsCategory.name, it.adUnitId, it.lifecycleId, it.instanceId), activityWeakReference))
        }
    }

    override suspend fun createRewardedAdapter(params: Dictionary, application: Application, activityWeakReference: WeakReference<Activity>?): RewardedAdapterCreate {
        // Same parse, consent and setup sequence as the interstitial path.
        val gAdsParams = when (val loadParams = GoogleAdsParams.createFrom(params)) {
            is Either.Error -> return error(loadParams.error)
            is Either.Success -> loadParams.value.also {
                GoogleAdsSetup.applyConsent(it.consentParams.consent)
                GoogleAdsSetup.initialize(it.setupParams, application)
            }
        }

        return gAdsParams.let {
            // Only the adapter class differs from the interstitial path.
            success(RewardedAdapter(it, application, GoogleAdsAdapterLogger(GoogleAdsCategory.name, it.adUnitId, it.lifecycleId, it.instanceId), activityWeakReference))
        }
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Dictionary,
        application: Application,
        activityWeakReference: WeakReference<Activity>?
    ): BannerAdapterCreate {
        // Identical parsing and setup; the banner size is used only when building the adapter.
        val gAdsParams = when (val loadParams = GoogleAdsParams.createFrom(params)) {
            is Either.Error -> return error(loadParams.error)
            is Either.Success -> loadParams.value.also {
                GoogleAdsSetup.applyConsent(it.consentParams.consent)
                GoogleAdsSetup.initialize(it.setupParams, application)
            }
        }

        return gAdsParams.let {
            // BannerAdapter takes the requested size as its first argument, ahead of the shared
            // params, Application, logger and activity reference.
            success(
                BannerAdapter(
                    bannerSize,
                    it,
                    application,
                    GoogleAdsAdapterLogger(GoogleAdsCategory.name, it.adUnitId, it.lifecycleId, it.instanceId),
                    activityWeakReference
                )
            )
        }
    }

    override suspend fun createAppOpenAdapter(
        params: Dictionary,
        application: Application,
        activityWeakReference: WeakReference<Activity>?
    ): FullscreenAdapterCreate {
        // Same parse-then-setup flow as the other formats.
        val gAdsParams = when (val loadParams = GoogleAdsParams.createFrom(params)) {
            is Either.Error -> return error(loadParams.error)
            is Either.Success -> loadParams.value.also {
                GoogleAdsSetup.applyConsent(it.consentParams.consent)
                GoogleAdsSetup.initialize(it.setupParams, application)
            }
        }

        return gAdsParams.let {
            // App-open ads are returned through the same FullscreenAdapterCreate result type as
            // interstitials.
            success(
                AppOpenAdapter(
                    it,
                    application,
                    GoogleAdsAdapterLogger(GoogleAdsCategory.name, it.adUnitId, it.lifecycleId, it.instanceId),
                    activityWeakReference
                )
            )
        }
    }

    override suspend fun createNativeAdapter(
            params: Map<String, Any?>,
            application: Application,
            activityWeakReference: WeakReference<Activity>?): NativeAdapterCreate {

        // A parse error again returns early, before consent or setup runs.
        val gAdsParams = when (val loadParams = GoogleAdsParams.createFrom(params)) {
            is Either.Error -> return error(loadParams.error)
            is Either.Success -> loadParams.value.also {
                GoogleAdsSetup.applyConsent(it.consentParams.consent)
                GoogleAdsSetup.initialize(it.setupParams, application)
            }
        }

        return gAdsParams.let {
            // Built with the same params, Application, tagged logger and activity reference as the
            // other formats.
            success(NativeAdapter(it, application, GoogleAdsAdapterLogger(GoogleAdsCategory.name, it.adUnitId, it.lifecycleId, it.instanceId), activityWeakReference))
        }
    }
}
