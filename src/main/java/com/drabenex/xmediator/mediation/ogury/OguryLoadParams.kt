/*
 * Validates the Ogury ad unit id from the raw load map into OguryLoadParams.
 */
package com.drabenex.xmediator.mediation.ogury

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

class OguryLoadParams(val adUnitId: String) {
    companion object {
        /** A missing or blank ad unit is an invalid configuration. */
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, OguryLoadParams> {
            val adUnitId = params[AD_UNIT_ID] as? String
            // For example "" or a non-String ad unit fails, while any non-blank string is taken as
            // the id.
            return if (adUnitId.isNullOrBlank()) error(AdapterLoadError.InvalidConfiguration)
            else success(OguryLoadParams(adUnitId))
        }

        private const val AD_UNIT_ID = "ad_unit_id"
    }
}
