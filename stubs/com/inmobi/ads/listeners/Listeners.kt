// Stand-in for the InMobi ads SDK (not served here): the callbacks of its ads, each doing nothing unless
// overridden.
package com.inmobi.ads.listeners

import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.InMobiInterstitial

abstract class AdEventListener<T> {
    open fun onAdFetchSuccessful(ad: T, info: AdMetaInfo) {}
    open fun onAdFetchFailed(ad: T, status: InMobiAdRequestStatus) {}
    open fun onAdLoadSucceeded(ad: T, info: AdMetaInfo) {}
    open fun onAdLoadFailed(ad: T, status: InMobiAdRequestStatus) {}
    open fun onRequestPayloadCreated(payload: ByteArray?) {}
    open fun onRequestPayloadCreationFailed(status: InMobiAdRequestStatus) {}
    open fun onAdDisplayed(ad: T) {}
    open fun onAdImpression(ad: T) {}
    open fun onAdClicked(ad: T, params: MutableMap<Any?, Any?>?) {}
    open fun onRewardsUnlocked(ad: T, rewards: MutableMap<Any?, Any?>?) {}
    open fun onAdDismissed(ad: T) {}
    open fun onUserLeftApplication(ad: T) {}
}

abstract class BannerAdEventListener : AdEventListener<InMobiBanner>()

abstract class InterstitialAdEventListener : AdEventListener<InMobiInterstitial>() {
    open fun onAdDisplayFailed(ad: InMobiInterstitial) {}
}
