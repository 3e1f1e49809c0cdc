/*
 * Picks the Mintegral full-screen implementation by format: RewardedCustomAdapter when isRewarded
 * is true, otherwise InterstitialCustomAdapter, a fresh instance on each call with no handler
 * until its load runs.
 */
package com.drabenex.xmediator.mediation.mintegral.adapters

import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter

internal class CustomAdapterFactory {
    /**
     * The adapter for the format; its load() loads from the bid token of the
     * params it is handed, when there is one.
     */
    fun create(loadParams: MintegralLoadParams, isRewarded: Boolean): FullScreenCustomAdapter =
        if (isRewarded) RewardedCustomAdapter() else InterstitialCustomAdapter()
}
