/*
 * Turns the host's init params map into the settings the network starts with, or into an
 * InvalidConfiguration error. The companion's createFrom reads the app id, the reset flag and the
 * consent from the same map and returns an Either, so callers branch on the result and do not
 * catch exceptions.
 */
package com.drabenex.xmediator.mediation.fyber

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class FyberInitParams(
    val appId: String,
    val resetConsent: Boolean,
    val consent: Consent
) {
    companion object {
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, FyberInitParams> {
            // A value that is not a string, such as a number, reads as null here and fails the
            // check below.
            val appId = params["app_id"] as? String
            // Both Boolean true and the string "true" ask for the reset.
            val resetConsent = params["reset_consent"]?.toString()?.toBoolean() == true
            // Consent is parsed even when the app id is invalid, so the vendor id can be recorded.
            val consent = Consent.createFrom(params)
            // A blank id such as "  " fails the same way as a missing one, and the consent parsed
            // above is then dropped.
            return if (appId.isNullOrBlank()) error(AdapterLoadError.InvalidConfiguration)
            else success(FyberInitParams(appId, resetConsent, consent))
        }
    }
}
