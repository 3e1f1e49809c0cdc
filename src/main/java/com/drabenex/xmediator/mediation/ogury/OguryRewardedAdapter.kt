/*
 * Wraps an Ogury opt-in video as the host's rewarded format: it builds the ad, registers itself as
 * the ad's listener, and turns a granted reward into the host's reward callback.
 */
package com.drabenex.xmediator.mediation.ogury

import android.app.Application
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ogury.utils.ogury
import com.ogury.ed.OguryOptinVideoAd
import com.ogury.ed.OguryOptinVideoAdListener

class OguryRewardedAdapter(
    private val loadParams: OguryLoadParams,
    private val application: Application
) : OguryFullscreenAdapter<OguryOptinVideoAdListener>("Rewarded"), OguryOptinVideoAdListener {

    /**
     * The adapter itself is the listener, so every callback of this ad lands on this instance.
     */
    override fun createAd() = OguryOptinVideoAd(application, loadParams.adUnitId).apply { setListener(this@OguryRewardedAdapter) }

    override fun onAdRewarded() {
        XMediatorLogger.info(Category.ogury) { "Rewarded.OnAdRewarded for: ${loadParams.adUnitId}" }
        // With no reward listener set, the reward is only logged.
        rewardListener?.onEarnReward()
    }
}
