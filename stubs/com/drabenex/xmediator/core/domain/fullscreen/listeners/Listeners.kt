// Stand-in for the ad-mediation host's API (the host is not part of this project and is not served):
// the listeners that an adapter reports its load and show to.
package com.drabenex.xmediator.core.domain.fullscreen.listeners

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

data class AdapterLoadInfo(val creativeId: String? = null)

interface LoadableListener {
    fun onLoaded(adapterLoadInfo: AdapterLoadInfo = AdapterLoadInfo())
    fun onLoaded(creativeId: String?) = onLoaded(AdapterLoadInfo(creativeId))
    fun onFailedToLoad(error: AdapterLoadError)
}

interface AdapterShowListener {
    fun onShowed()
    fun onClicked()
    fun onNetworkImpression()
    fun onDismissed()
    fun onFailedToShow(error: AdapterShowError)
}
