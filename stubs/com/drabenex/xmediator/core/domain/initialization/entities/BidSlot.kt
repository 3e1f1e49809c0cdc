// Stand-in for the ad-mediation host's API (the host is not part of this project and is not served):
// a slot that a client bidder bids for.
package com.drabenex.xmediator.core.domain.initialization.entities

data class BidSlot(val bidID: String, val bidType: BidType?)

enum class BidType { MRAID, VAST }
