// Stand-in for the ad-mediation host's API (the host is not part of this project and is not served):
// the one type of every full-screen adapter, which the host loads, shows and destroys.
package com.drabenex.xmediator.core.domain.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.rewarded.RewardListener

abstract class FullscreenAdapter {
    var loadListener: LoadableListener? = null
    var showListener: AdapterShowListener? = null
    var rewardListener: RewardListener? = null

    abstract val isReady: Boolean

    abstract fun onLoad()

    abstract fun onShowed(activity: Activity)

    abstract fun onDestroy()
}

typealias InterstitialFullscreenAdapter = FullscreenAdapter
