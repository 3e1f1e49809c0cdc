package com.drabenex.xmediator.mediation.pangle.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

class PangleLoadParams(
    val placementId: String,
    val bidResponse: String?,
    val consent: Consent
) {
    companion object {
        /**
         * A null or blank placement is an InvalidConfiguration; the bid response stays optional.
         */
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, PangleLoadParams> {
            val placementId = params[PLACEMENT_ID] as? String
            return if (placementId.isNullOrBlank()) AdapterLoadError.InvalidConfiguration.error()
            else PangleLoadParams(placementId, params[BID_RESPONSE] as? String, Consent.createFrom(params)).success()
        }

        private const val PLACEMENT_ID = "placement_id"
        private const val BID_RESPONSE = "bid_response"
    }
}
