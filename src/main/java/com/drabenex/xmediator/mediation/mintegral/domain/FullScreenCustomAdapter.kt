/*
 * Defines what a Mintegral full-screen adapter must provide: it loads with an activity and load
 * params, reports through the load and show listeners it holds, exposes isReady, and can show and
 * be destroyed; setRewardedListener has an empty default body, so only rewarded implementations
 * need to override it.
 */
package com.drabenex.xmediator.mediation.mintegral.domain

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams

internal interface FullScreenCustomAdapter {
    var loadListener: LoadableListener?

    /**
     * @param showListener AdapterShowListener used to notify the XMediator module with the adapter's response
     */
    var showListener: AdapterShowListener?
    fun load(activity: Activity, loadParams: MintegralLoadParams)
    fun show()
    fun destroy()
    val isReady: Boolean

    fun setRewardedListener(rewardListener: RewardListener) {}
}
