/*
 * Builds the typed load params from the raw map, or fails with InvalidConfiguration when no
 * numeric placement id can be read.
 */
package com.drabenex.xmediator.mediation.inmobi

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class InMobiLoadParams(
    val placementId: Long,
    val bidResponse: String?
) {
    companion object {
        /**
         * For example 123 or "123" gives 123L, while "1.5", "12a" or a number beyond the Long
         * range gives null and so the error.
         */
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, InMobiLoadParams> {
            // InMobi's placement ids are numbers, given as a number or as a string of digits.
            val placementId = params["placement_id"]?.toString()?.toLongOrNull()
                ?: return AdapterLoadError.InvalidConfiguration.error()
            // Without a bid response the adapters load from the waterfall.
            return InMobiLoadParams(placementId, params["bid_response"] as? String).success()
        }
    }
}
