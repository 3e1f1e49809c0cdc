/*
 * Reads the placement, unit, optional bid token and consent from the raw load map into typed
 * params, or returns an InvalidConfiguration error.
 */
package com.drabenex.xmediator.mediation.mintegral

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class MintegralLoadParams(
    val placementId: String,
    val unitId: String,
    val bidToken: String?,
    val consent: Consent
) {
    companion object {
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, MintegralLoadParams> {
            val placementId = params["placement_id"] as? String
            val unitId = params["unit_id"] as? String
            // Consent is read before validation, so it is built even when the result is an error,
            // and is then dropped.
            val consent = Consent.createFrom(params)
            // A missing or blank placement or unit fails the configuration; the bid token is optional.
            return if (placementId.isNullOrBlank() || unitId.isNullOrBlank()) {
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                // For example placement "p1", unit "u1" and no bid_token give bidToken null, so
                // the custom adapters call load() rather than loadFromBid.
                success(MintegralLoadParams(placementId, unitId, params["bid_token"] as? String, consent))
            }
        }
    }
}
