/*
 * Builds the per-load settings from the host's params map: a spot id that must be a non-blank
 * string, and the consent read from the same map. A missing, non-string or blank spot id yields
 * InvalidConfiguration instead of params.
 */
package com.drabenex.xmediator.mediation.fyber

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * A spot id for every load.
 */
data class FyberLoadParams(
    val spotId: String,
    val consent: Consent
) {
    companion object {
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, FyberLoadParams> {
            val spotId = params["spot_id"] as? String
            val consent = Consent.createFrom(params)
            return if (spotId.isNullOrBlank()) error(AdapterLoadError.InvalidConfiguration)
            else success(FyberLoadParams(spotId, consent))
        }
    }
}
