/*
 * Parses the distributor id and the consent that the SDK is started with from the host's params
 * map.
 */
package com.drabenex.xmediator.mediation.hyprmx

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class HyprMXInitParams(
    val distributorId: String,
    val consent: Consent
) {
    companion object {
        /**
         * A missing or non-string distributor id fails the configuration; a blank one is left for
         * the SDK to refuse.
         */
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, HyprMXInitParams> {
            // A numeric id, for example, fails the same way as a missing one, because the safe
            // cast gives null.
            val distributorId = params["distributor_id"] as? String
                ?: return error(AdapterLoadError.InvalidConfiguration)
            return success(HyprMXInitParams(distributorId, Consent.createFrom(params)))
        }
    }
}
