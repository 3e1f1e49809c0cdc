/*
 * Builds the Moloco load params, a placement and an optional bid response, from the raw load map.
 */
package com.drabenex.xmediator.mediation.moloco.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class MolocoLoadParams(
    val placement: String,
    val bidResponse: String?
) {
    companion object {
        /** A missing or blank placement is an invalid configuration; the bid response is left to the SDK. */
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, MolocoLoadParams> {
            val placement = params["placement_id"] as? String
            // For example " " or a non-String placement fails, while "rv1" with no bid_response
            // gives bidResponse null.
            if (placement.isNullOrBlank()) return error(AdapterLoadError.InvalidConfiguration)
            return success(MolocoLoadParams(placement, params["bid_response"] as? String))
        }
    }
}
