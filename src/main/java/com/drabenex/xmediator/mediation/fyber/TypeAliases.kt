/*
 * Short names for the Either results that the network's init and adapter factories return. Each
 * holds an AdapterLoadError on failure, or on success Unit, an interstitial, a rewarded or a
 * banner adapter.
 */
package com.drabenex.xmediator.mediation.fyber

import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.RewardedAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/** The params map that the host hands to the network. */
typealias Dictionary = Map<String, Any?>

typealias FyberInit = Either<AdapterLoadError, Unit>

/**
 * Here the fullscreen name stands for the interstitial adapter type.
 */
typealias FullscreenAdapterCreate = Either<AdapterLoadError, InterstitialAdapter>

typealias RewardedAdapterCreate = Either<AdapterLoadError, RewardedAdapter>

typealias BannerAdapterCreate = Either<AdapterLoadError, BannerAdapter>
