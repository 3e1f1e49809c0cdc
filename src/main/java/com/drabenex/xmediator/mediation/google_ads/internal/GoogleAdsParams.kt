/*
 * Parses the host's params map into the typed settings used by the adapters and the initializer.
 * The init path and the per-adapter path both read the consent and setup params from the same map,
 * so each adapter carries its own copy of the consent and the app id. Only the per-adapter params
 * can fail; the init params are always built.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/** The user's consent as the host sends it; null where the host does not say. */
internal data class GoogleAdsConsent(val isChildDirected: Boolean?, val doNotSell: Boolean?)

internal class GoogleAdsConsentParams(val consent: GoogleAdsConsent) {
    companion object {
        /**
         * Only real Booleans count. A string such as "true", or a missing key, becomes null.
         */
        fun createFrom(params: Map<String, Any?>) = GoogleAdsConsentParams(
            GoogleAdsConsent(params[IS_CHILD_DIRECTED] as? Boolean, params[DO_NOT_SELL] as? Boolean)
        )

        private const val DO_NOT_SELL = "com_drabenex_xmediator_do_not_sell"
        private const val IS_CHILD_DIRECTED = "com_x3mads_xmediator_is_child_directed"
    }
}

/** What the SDK is started with. A missing app id is left blank, and the SDK answers it with its error. */
internal class GoogleAdsSetupParams(val appId: String) {
    companion object {
        /**
         * An app id that is not a string, such as a number, is treated like a missing one and
         * becomes blank.
         */
        fun createFrom(params: Map<String, Any?>) = GoogleAdsSetupParams(params["app_id"] as? String ?: "")
    }
}

internal class GoogleAdsInitParams(val consentParams: GoogleAdsConsentParams, val setupParams: GoogleAdsSetupParams) {
    companion object {
        fun createFrom(params: Map<String, Any?>) =
            GoogleAdsInitParams(GoogleAdsConsentParams.createFrom(params), GoogleAdsSetupParams.createFrom(params))
    }
}

/** An adapter's params: a missing or blank ad unit id is an InvalidConfiguration. */
internal class GoogleAdsParams(
    val consentParams: GoogleAdsConsentParams,
    val setupParams: GoogleAdsSetupParams,
    val adUnitId: String,
    val lifecycleId: String?,
    val instanceId: String?
) {
    companion object {
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, GoogleAdsParams> {
            val adUnitId = params[AD_UNIT_ID] as? String
            // A blank id such as "  " fails the same way as a missing one. The lifecycle and
            // instance ids are optional, and values that are not strings become null.
            if (adUnitId.isNullOrBlank()) return AdapterLoadError.InvalidConfiguration.error()
            return GoogleAdsParams(
                GoogleAdsConsentParams.createFrom(params),
                GoogleAdsSetupParams.createFrom(params),
                adUnitId,
                params[LIFECYCLE_ID] as? String,
                params[INSTANCE_ID] as? String
            ).success()
        }

        private const val AD_UNIT_ID = "ad_unit_id"
        private const val LIFECYCLE_ID = "lifecycle_id"
        private const val INSTANCE_ID = "instance_id"
    }
}
