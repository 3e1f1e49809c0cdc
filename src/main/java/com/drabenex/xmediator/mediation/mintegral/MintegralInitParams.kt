/*
 * Turns the init parameter map into an app id, an app key and a consent snapshot. It returns an
 * Either, so missing credentials come back as InvalidConfiguration rather than as an exception.
 */
package com.drabenex.xmediator.mediation.mintegral

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class MintegralInitParams(
    val appId: String,
    val appKey: String,
    val consent: Consent
) {
    companion object {
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, MintegralInitParams> {
            val appId = params["app_id"] as? String
            val appKey = params["app_key"] as? String
            // Consent is parsed before validation, so it can record the shared vendor id even when
            // the credentials turn out to be invalid.
            val privacySettings = Consent.createFrom(params)
            // A blank or non-string value fails: app_id " " or app_key 42 both yield
            // InvalidConfiguration.
            return if(appId.isNullOrBlank() || appKey.isNullOrBlank()) {
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(
                    MintegralInitParams(
                        appId = appId,
                        appKey = appKey,
                        consent = privacySettings
                    )
                )
            }

        }
    }
}
