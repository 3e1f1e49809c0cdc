/*
 * Remembers the params of the last successful start, so later loads can tell whether Ogury has
 * started and with which asset key. wasInitializedWith must be called after a start succeeds, or
 * every check keeps answering not started.
 */
package com.drabenex.xmediator.mediation.ogury

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

class SingleInit {

    private var lastInitParams: OguryInitParams? = null

    /**
     * An asset key different from the last successful start's is reported as a re-initialization
     * error rather than a state.
     */
    fun isInitializedFor(params: OguryInitParams): Either<AdapterLoadError, Boolean> {
        // Example: after a start with key "A", a check for "A" goes on to success(true), while one
        // for "B" returns the error at once.
        lastInitParams
            ?.takeIf { it.assetKey != params.assetKey }
            ?.let { return error(AdapterLoadError.ReInitialization) }

        // True only once wasInitializedWith has run; before that, any params give success(false).
        return success(lastInitParams != null)
    }

    /**
     * Overwrites what was stored, so the latest call sets the key that later checks compare
     * against.
     */
    fun wasInitializedWith(params: OguryInitParams) {
        lastInitParams = params
    }
}
