package com.drabenex.xmediator.mediation.mintegral

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

class SingleInit {

    private var lastInitParams: MintegralInitParams? = null

    /**
     * An app id different from the last init's is reported as a re-initialization error rather
     * than a state. Other changed params report not initialized, so init runs again with them.
     */
    fun isInitializedFor(params: MintegralInitParams): Either<AdapterLoadError, Boolean> {
        lastInitParams
            ?.takeIf { it.appId != params.appId }
            ?.let { return error(AdapterLoadError.ReInitialization) }

        return success(lastInitParams == params)
    }

    fun wasInitializedWith(params: MintegralInitParams) {
        lastInitParams = params
    }
}
