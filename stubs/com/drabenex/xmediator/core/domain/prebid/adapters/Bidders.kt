// Stand-in for the ad-mediation host's API (the host is not part of this project and is not served):
// the bidders: a server bidder hands the host the params of its request, a client bidder bids itself.
package com.drabenex.xmediator.core.domain.prebid.adapters

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse

interface ServerBidderNetwork {
    fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter>
    fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter>
    fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter>
}

interface ServerBidderAdapter {
    suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse>
}

interface ClientBidderNetwork {
    suspend fun createBannerBidderAdapter(config: BannerBidderConfiguration): Either<AdapterLoadError, BidderAdapter>
    suspend fun createInterstitialBidderAdapter(config: BidderConfiguration): Either<AdapterLoadError, BidderAdapter>
    suspend fun createVideoBidderAdapter(config: BidderConfiguration): Either<AdapterLoadError, BidderAdapter>
}

interface BidderAdapter {
    suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse>
}
