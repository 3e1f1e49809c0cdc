/*
 * Remembers the params of the last successful initialization, so that later init requests can be
 * answered without starting the SDK again. Callers ask isInitializedFor before starting and call
 * wasInitializedWith once a start succeeds; until that first call, every check answers false.
 */
package com.drabenex.xmediator.mediation.fyber

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

class SingleInit {

    private var lastInitParams: FyberInitParams? = null

    /**
     * An app id different from the last successful init's is reported as a re-initialization error
     * rather than a state.
     */
    fun isInitializedFor(params: FyberInitParams): Either<AdapterLoadError, Boolean> {
        val lastInitParams = lastInitParams ?: return success(false)
        // Only app ids are compared, so a change in consent or in the reset flag still counts as
        // initialized.
        return if (lastInitParams.appId != params.appId) error(AdapterLoadError.ReInitialization)
        else success(true)
    }

    fun wasInitializedWith(params: FyberInitParams) {
        lastInitParams = params
    }
}
