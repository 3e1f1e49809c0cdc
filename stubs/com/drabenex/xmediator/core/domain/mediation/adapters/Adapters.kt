// Stand-in for the ad-mediation host's API (the host is not part of this project and is not served):
// the adapter types under the names that the mediation network uses.
package com.drabenex.xmediator.core.domain.mediation.adapters

import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAdapter

typealias InterstitialAdapter = FullscreenAdapter

typealias RewardedAdapter = FullscreenAdapter

typealias AppOpenAdapter = FullscreenAdapter

typealias Adapter = FullscreenAdapter

typealias BannerAdapter = com.drabenex.xmediator.core.domain.banner.BannerAdapter

interface NativeAdapter : BannerAdapter
