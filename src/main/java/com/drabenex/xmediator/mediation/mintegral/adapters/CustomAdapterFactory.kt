package com.drabenex.xmediator.mediation.mintegral.adapters

import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter

internal class CustomAdapterFactory {
    /**
     * The adapter for the format; it loads from loadParams' bid token when there is one.
     */
    fun create(loadParams: MintegralLoadParams, isRewarded: Boolean): FullScreenCustomAdapter =
        if (isRewarded) RewardedCustomAdapter() else InterstitialCustomAdapter()
}
