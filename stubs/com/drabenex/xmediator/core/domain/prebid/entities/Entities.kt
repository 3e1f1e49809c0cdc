// Stand-in for the ad-mediation host's API (the host is not part of this project and is not served):
// what a bidder is given and what it answers.
package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType

data class ServerBidderAdapterResponse(val params: Map<String, Any?>)

data class BidderAdapterResponse(
    val price: Float?,
    val params: Map<String, Any?>,
    val creativeId: String? = null,
    val bidType: BidType? = null
)

data class BidderConfiguration(val bidSlot: BidSlot, val consent: ConsentConfiguration)

data class BannerBidderConfiguration(
    val bannerSize: BannerSize,
    val bidSlot: BidSlot,
    val consent: ConsentConfiguration
)
