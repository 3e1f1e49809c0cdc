/*
 * Tracks the params of the last successful Unity Ads init. The init state itself comes from
 * UnityAds; the stored params only catch a switch to another game id. wasInitializedWith must
 * follow a successful init for that check to work.
 */
package com.drabenex.xmediator.mediation.unity

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.unity3d.ads.UnityAds

class SingleInit {

    private var lastInitParams: UnityInitParams? = null

    /**
     * A game id different from the last successful init's is reported as a re-initialization error
     * rather than a state.
     */
    fun isInitializedFor(params: UnityInitParams): Either<AdapterLoadError, Boolean> {
        lastInitParams
            ?.takeIf { it.gameId != params.gameId }
            ?.let { return error(AdapterLoadError.ReInitialization) }

        // Before any recorded init, the SDK's own state answers, so an SDK that is already started
        // counts as started even with no stored params.
        return success(UnityAds.isInitialized())
    }

    /**
     * Overwrites earlier params; later checks compare game ids against these.
     */
    fun wasInitializedWith(params: UnityInitParams) {
        lastInitParams = params
    }
}
