/*
 * Parses the per-ad load settings from the host's params map and rejects a configuration without a
 * usable placement.
 */
package com.drabenex.xmediator.mediation.facebook

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * Placement, optional bid payload and test flag for one ad load.
 */
internal data class FacebookLoadParams(
    val placementId: String,
    val bidPayload: String?,
    val isTest: Boolean
) {
    companion object {
        /**
         * A missing or blank placement fails the configuration; the bid payload is optional, and
         * test mode is on for a Boolean true or the string "true".
         */
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, FacebookLoadParams> {
            // A placement given as a number rather than a String casts to null and fails.
            val placementId = params["placement_id"] as? String
            if (placementId.isNullOrBlank()) return error(AdapterLoadError.InvalidConfiguration)
            return success(
                FacebookLoadParams(
                    placementId,
                    params["bid_payload"] as? String,
                    params["test"].toString().toBoolean()
                )
            )
        }
    }
}
