// Stand-in for the Moloco ads SDK (not served here): its initialization by app key, its bid token, made from
// the app key, the mediation name and the app's package name, and the factories of its ads, which need the
// SDK initialized. Callbacks come synchronously.
package com.moloco.sdk.publisher

import android.content.Context
import android.util.Base64
import com.moloco.sdk.publisher.init.MolocoInitParams

data class MediationInfo(val name: String)

enum class Initialization { SUCCESS, FAILURE }

class MolocoInitStatus(val initialization: Initialization, val description: String)

class MolocoBidTokenError(val errorCode: Int, val name: String, val description: String)

object Moloco {
    private var initParams: MolocoInitParams? = null

    fun isInitialized(): Boolean = initParams != null

    /** A blank app key fails; the initialized state follows the last call. */
    fun initialize(initParams: MolocoInitParams, listener: (MolocoInitStatus) -> Unit) {
        this.initParams = initParams.takeIf { it.appKey.isNotBlank() }
        listener(
            if (isInitialized()) MolocoInitStatus(Initialization.SUCCESS, "Moloco is initialized")
            else MolocoInitStatus(Initialization.FAILURE, "The app key is blank")
        )
    }

    /** Before initialize there is no token: it is blank. */
    fun getBidToken(mediationInfo: MediationInfo?, context: Context, listener: (String, MolocoBidTokenError?) -> Unit) {
        val appKey = initParams?.appKey ?: return listener("", null)
        if (mediationInfo == null) {
            return listener("", MolocoBidTokenError(2001, "MISSING_MEDIATION_INFO", "The mediation info is missing"))
        }
        val token = "$appKey:${mediationInfo.name}:${context.packageName}"
        listener(Base64.encodeToString(token.toByteArray(), Base64.NO_WRAP), null)
    }

    fun createBanner(mediationInfo: MediationInfo?, adUnitId: String, extra: Any?, callback: (Banner?, MolocoAdError.AdCreateError?) -> Unit) =
        create(callback) { Banner(it, 320, 50) }

    fun createBannerTablet(mediationInfo: MediationInfo?, adUnitId: String, extra: Any?, callback: (Banner?, MolocoAdError.AdCreateError?) -> Unit) =
        create(callback) { Banner(it, 728, 90) }

    fun createMREC(mediationInfo: MediationInfo?, adUnitId: String, extra: Any?, callback: (Banner?, MolocoAdError.AdCreateError?) -> Unit) =
        create(callback) { Banner(it, 300, 250) }

    fun createInterstitial(mediationInfo: MediationInfo?, adUnitId: String, extra: Any?, callback: (InterstitialAd?, MolocoAdError.AdCreateError?) -> Unit) =
        create(callback) { InterstitialAd() }

    fun createRewardedInterstitial(
        mediationInfo: MediationInfo?, adUnitId: String, extra: Any?, callback: (RewardedInterstitialAd?, MolocoAdError.AdCreateError?) -> Unit
    ) = create(callback) { RewardedInterstitialAd() }

    /**
     * The mediation info, ad unit id and extra of every factory are ignored here, so each unit
     * gives the same blank ad; the real SDK creates the ad for the ad unit it is given.
     */
    private fun <T> create(callback: (T?, MolocoAdError.AdCreateError?) -> Unit, make: (Context) -> T) {
        val context = initParams?.appContext ?: return callback(null, MolocoAdError.AdCreateError.SDK_NOT_INITIALIZED)
        callback(make(context), null)
    }
}
