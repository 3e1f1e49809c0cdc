/*
 * Builds per-load Pangle params from the host's map: a usable placement id plus the consent
 * carried alongside it.
 */
package com.drabenex.xmediator.mediation.pangle.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

class PangleLoadParams(
    val placementId: String,
    val consent: Consent
) {
    companion object {
        /**
         * A null or blank placement is an InvalidConfiguration.
         */
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, PangleLoadParams> {
            // A non-String value becomes null here, so it fails the same way as a missing one.
            val placementId = params[PLACEMENT_ID] as? String
            // Example: " " is blank and gives the error, while "123" succeeds, with consent parsed
            // from the same map.
            return if (placementId.isNullOrBlank()) AdapterLoadError.InvalidConfiguration.error()
            else PangleLoadParams(placementId, Consent.createFrom(params)).success()
        }

        private const val PLACEMENT_ID = "placement_id"
    }
}
