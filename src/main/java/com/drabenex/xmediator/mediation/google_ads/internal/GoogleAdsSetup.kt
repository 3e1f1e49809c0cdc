/*
 * Keeps the SDK-wide consent settings and builds every ad request from them. applyConsent must run
 * before a load for its settings to reach that load. The child-directed flag goes into the SDK's
 * global request configuration. The do-not-sell flag is stored here and read by adRequest on each
 * call. initialize starts the SDK in the background while the shared initializer has not yet
 * reported ready.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Application
import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.RequestConfiguration.Companion.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
import com.google.android.gms.ads.RequestConfiguration.Companion.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
import com.google.android.gms.ads.RequestConfiguration.Companion.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE
import com.google.android.gms.ads.RequestConfiguration.Companion.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE
import com.google.android.gms.ads.admanager.AdManagerAdRequest

/** The SDK-wide settings: the consent, which every request goes out under, and the SDK's start. */
internal object GoogleAdsSetup {
    /** Restricted data processing: set while the user opts out of the sale of their data. */
    private var restrictedDataProcessing = false

    /**
     * A child-directed user is tagged both as child-directed and as under the age of consent. A null
     * value leaves the earlier setting as it was.
     */
    fun applyConsent(consent: GoogleAdsConsent) {
        consent.isChildDirected?.let { childDirected ->
            MobileAds.requestConfiguration =
                if (childDirected) RequestConfiguration(TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE)
                else RequestConfiguration(TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE, TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE)
        }
        consent.doNotSell?.let { restrictedDataProcessing = it }
    }

    /** Starts the SDK, without waiting for its answer, when an adapter is created before it is started. */
    fun initialize(setupParams: GoogleAdsSetupParams, application: Application) {
        // The empty callback discards the result, but start still updates the shared flag.
        if (!GoogleAdsInitializer.initialized) GoogleAdsInitializer.instance.start(application, setupParams.appId) {}
    }

    fun adRequest() = AdManagerAdRequest(
        if (restrictedDataProcessing) mapOf(AdMobAdapter::class.java to Bundle().apply { putInt("rdp", 1) }) else emptyMap()
    )
}
