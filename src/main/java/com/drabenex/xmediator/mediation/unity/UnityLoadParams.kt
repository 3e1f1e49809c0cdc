/*
 * Builds Unity load params from the host's map: a required placement id and an optional ad markup.
 */
package com.drabenex.xmediator.mediation.unity

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class UnityLoadParams(
    val placementId: String,
    val adMarkup: String?
) {
    companion object {
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, UnityLoadParams> {
            // A non-String placement becomes null and fails like a missing key; a non-String
            // markup likewise becomes null, but without failing.
            val placementId = params[PLACEMENT_ID] as? String
            // A missing or blank placement fails; the ad markup, present only for bidding, stays
            // optional.
            return if (placementId.isNullOrBlank()) error(AdapterLoadError.InvalidConfiguration)
            else success(UnityLoadParams(placementId, params[AD_MARKUP] as? String))
        }

        private const val PLACEMENT_ID = "placement_id"
        private const val AD_MARKUP = "ad_markup"
    }
}
