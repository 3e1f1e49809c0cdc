/*
 * Builds the Moloco init params, an app key, a mediation name and consent, from the raw init map,
 * or returns an InvalidConfiguration error.
 */
package com.drabenex.xmediator.mediation.moloco.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class MolocoInitParams(
    val appKey: String,
    val name: String,
    val consent: Consent
) {
    companion object {
        /** The app key and the mediation name must be Strings; a blank app key is left to the SDK. */
        fun create(params: Map<String, Any?>): Either<AdapterLoadError, MolocoInitParams> {
            val appKey = params["app_key"] as? String
            val name = params["mediation_name"] as? String
            // For example a map with only app_key, or with mediation_name given as a number, fails
            // here.
            if (appKey == null || name == null) return error(AdapterLoadError.InvalidConfiguration)
            // Consent is read from the same map and never fails.
            return success(MolocoInitParams(appKey, name, Consent.createFrom(params)))
        }
    }
}
