/*
 * Builds the adapter's init settings from a parameter map. It returns an Initialization error when
 * no seller id is present, and otherwise returns success.
 */
package com.drabenex.xmediator.mediation.stack.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class StackInitParams(
    val sellerId: String,
    val storeUrl: String?,
    private val storeId: String?,
    val consent: Consent,
    val test: Boolean,
    val verbose: Boolean
) {
    companion object {
        fun create(params: Map<String, Any?>): Either<AdapterLoadError.Initialization, StackInitParams> {
            val sellerId = params["seller_id"] as? String
            val storeUrl = params["store_url"] as? String
            val storeId = params["store_id"] as? String
            val consent = Consent.createFrom(params)
            // A missing key gives "null", which is false. A Boolean true or a string such as
            // "TRUE" gives true, because the comparison with "true" ignores case.
            val test = params["test"].toString().toBoolean()
            val verbose = params["verbose"].toString().toBoolean()
            // A missing seller id or a non-String seller id returns the error, even though the
            // other fields were already parsed.
            sellerId ?: return AdapterLoadError.Initialization.error()
            return StackInitParams(
                sellerId, storeUrl, storeId, consent, test, verbose
            ).success()
        }
    }
}
