/*
 * Tracks the params of the last successful Mintegral init; unlike the InMobi variant, any
 * difference from them reads as not initialized rather than as a re-initialization error.
 */
package com.drabenex.xmediator.mediation.mintegral

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

class SingleInit {

    private var lastInitParams: MintegralInitParams? = null

    /**
     * True only for the params of the last successful init: false before one, or for other params.
     */
    fun isInitializedFor(params: MintegralInitParams): Either<AdapterLoadError, Boolean> =
        success(lastInitParams == params)

    fun wasInitializedWith(params: MintegralInitParams) {
        lastInitParams = params
    }
}
