/*
 * Builds the Pangle start params from the host's map, failing only when the app id is absent or
 * not a String.
 */
package com.drabenex.xmediator.mediation.pangle.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

class PangleInitParams(
    val appId: String,
    val debug: Boolean,
    val consent: Consent
) {
    companion object {
        /**
         * Needs the app id as a String; whether it is a valid one is the SDK's init to say.
         * "debug" is on for true or "true".
         */
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError.Initialization, PangleInitParams> {
            val appId = params[APP_ID] as? String ?: return AdapterLoadError.Initialization.error()
            // String.toBoolean ignores case, so "TRUE" also turns debug on; a missing key, "yes"
            // or 1 leaves it off.
            val debug = params[DEBUG]?.toString()?.toBoolean() == true
            // Consent is read from the same map with the same rule that the load params use.
            return PangleInitParams(appId, debug, Consent.createFrom(params)).success()
        }

        private const val APP_ID = "app_id"
        private const val DEBUG = "debug"
    }
}
