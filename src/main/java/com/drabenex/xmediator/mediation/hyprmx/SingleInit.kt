/*
 * Remembers the params of the last successful HyprMX init and judges whether a new request can
 * reuse it. A different distributor id is an error. A changed child-directed flag reports not
 * initialized. Otherwise the SDK's own initialization state decides.
 */
package com.drabenex.xmediator.mediation.hyprmx

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.hyprmx.android.sdk.core.HyprMX
import com.hyprmx.android.sdk.core.HyprMXState

class SingleInit {

    private var lastInitParams: HyprMXInitParams? = null

    /**
     * Records the params of a successful init, which isInitializedFor compares against.
     */
    fun wasInitializedWith(params: HyprMXInitParams) {
        lastInitParams = params
    }

    fun isInitializedFor(params: HyprMXInitParams): Either<AdapterLoadError, Boolean> {
        lastInitParams
            ?.takeIf { it.distributorId != params.distributorId }
            ?.let { return error(AdapterLoadError.ReInitialization) }

        // Null and true count as different here. Example: last init had true, new params carry
        // null, so success(false) is returned.
        lastInitParams
            ?.takeIf { it.consent.isChildDirected != params.consent.isChildDirected }
            ?.let { return success(false) }

        val isInitialized = HyprMX.initializationState == HyprMXState.INITIALIZATION_COMPLETE
        return success(isInitialized)
    }
}
