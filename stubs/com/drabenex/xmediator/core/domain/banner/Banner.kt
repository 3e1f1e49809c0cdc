// Stand-in for the ad-mediation host's API (the host is not part of this project and is not served):
// the banner sizes and the banner adapter, whose view the host places.
package com.drabenex.xmediator.core.domain.banner

import android.view.View
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener

enum class BannerSize(val width: Int, val height: Int) {
    Phone(320, 50),
    Tablet(728, 90),
    Mrec(300, 250)
}

interface BannerAdapter {
    var loadListener: LoadableListener?
    var showListener: AdapterShowListener?
    var view: View?
    var networkImpressionAware: Boolean

    fun load()

    fun destroy()
}

typealias BannerAdapterBase = BannerAdapter
