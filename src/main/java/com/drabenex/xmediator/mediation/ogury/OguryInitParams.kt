/*
 * Validates the Ogury asset key from the raw init map into OguryInitParams.
 */
package com.drabenex.xmediator.mediation.ogury

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

class OguryInitParams(val assetKey: String) {
    companion object {
        /** A missing or blank asset key is an initialization error. */
        fun createFrom(params: Map<String, Any?>?): Either<AdapterLoadError, OguryInitParams> {
            val assetKey = params?.get(ASSET_KEY) as? String
            // For example a null map, a missing key or "" all give Initialization, not the
            // InvalidConfiguration that the load params use.
            return if (assetKey.isNullOrBlank()) error(AdapterLoadError.Initialization)
            else success(OguryInitParams(assetKey))
        }

        private const val ASSET_KEY = "asset_key"
    }
}
