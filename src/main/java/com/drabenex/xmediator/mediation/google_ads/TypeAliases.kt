/*
 * Short names for the Either results of the network's init and adapter factories, each holding an
 * AdapterLoadError on failure.
 */
package com.drabenex.xmediator.mediation.google_ads

import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.NativeAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/** The params map that the host hands the network. */
typealias Dictionary = Map<String, Any?>

typealias InitResult = Either<AdapterLoadError, Unit>

typealias FullscreenAdapterCreate = Either<AdapterLoadError, FullscreenAdapter>

/**
 * Rewarded ads share the FullscreenAdapter type with interstitials, so this alias and
 * FullscreenAdapterCreate name the same type and can be used in place of each other.
 */
typealias RewardedAdapterCreate = Either<AdapterLoadError, FullscreenAdapter>

typealias BannerAdapterCreate = Either<AdapterLoadError, BannerAdapter>

typealias NativeAdapterCreate = Either<AdapterLoadError, NativeAdapter>
