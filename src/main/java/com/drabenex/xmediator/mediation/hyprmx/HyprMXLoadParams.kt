/*
 * Parses the per-load placement name and consent from the host's params map, returning
 * InvalidConfiguration instead of params when the name is unusable. The consent is read only when
 * the name passes.
 */
package com.drabenex.xmediator.mediation.hyprmx

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class HyprMXLoadParams(
    val placementName: String,
    val consent: Consent
) {
    companion object {
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, HyprMXLoadParams> {
            val placementName = params["placement_name"] as? String
            // A missing, non-string or blank placement fails the configuration.
            return if (placementName.isNullOrBlank()) error(AdapterLoadError.InvalidConfiguration)
            else success(HyprMXLoadParams(placementName, Consent.createFrom(params)))
        }
    }
}
