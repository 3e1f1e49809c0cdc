// Stand-in for the ad-mediation host's API (the host is not part of this project and is not served):
// other names of the adapter types.
package com.drabenex.xmediator.core.domain.adapters

typealias FullscreenAdapter = com.drabenex.xmediator.core.domain.fullscreen.FullscreenAdapter

typealias BannerAdapter = com.drabenex.xmediator.core.domain.banner.BannerAdapter
