/*
 * Remembers the last successful InMobi init so later loads can ask whether the SDK is already up
 * for a given account.
 */
package com.drabenex.xmediator.mediation.inmobi

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

class SingleInit {

    /**
     * Null until wasInitializedWith runs, and only its sdkKey is compared, so params that differ
     * just in verbose count as initialized.
     */
    private var lastInitParams: InMobiInitParams? = null

    /**
     * An account key different from the last init's is reported as a re-initialization error
     * rather than a state.
     */
    fun isInitializedFor(params: InMobiInitParams): Either<AdapterLoadError, Boolean> {
        lastInitParams
            ?.takeIf { it.sdkKey != params.sdkKey }
            ?.let { return error(AdapterLoadError.ReInitialization) }

        return success(lastInitParams != null)
    }

    /**
     * Called only after the SDK reported a successful init.
     */
    fun wasInitializedWith(params: InMobiInitParams) {
        lastInitParams = params
    }
}
