// Stand-in for the ad-mediation host's API (the host is not part of this project and is not served):
// the reward listener, and the rewarded adapter's name for the full-screen adapter.
package com.drabenex.xmediator.core.domain.rewarded

interface RewardListener {
    fun onEarnReward()
}

typealias RewardedAdapter = com.drabenex.xmediator.core.domain.fullscreen.FullscreenAdapter
