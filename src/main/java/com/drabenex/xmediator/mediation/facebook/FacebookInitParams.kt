/*
 * Reads the network's init settings from the host's params map, giving either the parsed params or
 * an invalid-configuration error.
 */
package com.drabenex.xmediator.mediation.facebook

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * Holds the placement ids in their given order and the mediation name.
 */
internal data class FacebookInitParams(
    val placementIds: List<String>,
    val mediationName: String
) {
    companion object {
        /**
         * The placement ids come as one String, separated by commas. A missing id list or mediation
         * name fails the configuration; a blank id is left to the SDK.
         */
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, FacebookInitParams> {
            // For "a, b" the split and trim give ["a", "b"]; a value that is not a String casts to
            // null.
            val placementIds = (params["placement_ids"] as? String)?.split(",")?.map { it.trim() }
            val mediationName = params["mediation_name"] as? String
            // Both settings are required; either one missing, or not a String, fails.
            if (placementIds == null || mediationName == null) return error(AdapterLoadError.InvalidConfiguration)
            return success(FacebookInitParams(placementIds, mediationName))
        }
    }
}
