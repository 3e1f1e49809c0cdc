// Stand-in for the Unity Ads SDK (not served here): its initialization, by game id, its bidder token,
// made from that game id, the app's package name and the format, and its full-screen ads. A load
// fills once the SDK is initialized; a show plays start and complete. Ad callbacks come on the main
// thread.
package com.unity3d.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log

object UnityAds {
    enum class UnityAdsInitializationError { INVALID_ARGUMENT }
    enum class UnityAdsLoadError { INITIALIZE_FAILED }
    enum class UnityAdsShowError { NOT_READY }
    enum class UnityAdsShowCompletionState { COMPLETED }

    private var gameId: String? = null
    private var packageName: String? = null
    private val loadedPlacements = mutableSetOf<String>()
    var debugMode = false
        private set

    fun isInitialized(): Boolean = gameId != null

    fun initialize(context: Context, gameId: String, testMode: Boolean, listener: IUnityAdsInitializationListener) {
        if (gameId.isBlank()) {
            this.gameId = null
            listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "Game id is blank")
            return
        }
        this.gameId = gameId
        packageName = context.packageName
        log("initialized game $gameId, test mode $testMode")
        listener.onInitializationComplete()
    }

    fun setDebugMode(debugMode: Boolean) {
        this.debugMode = debugMode
    }

    /** The token is null before a successful initialization. */
    fun getToken(tokenConfiguration: TokenConfiguration, listener: IUnityAdsTokenListener) {
        val gameId = gameId ?: return listener.onUnityAdsTokenReady(null)
        // The token here is only the Base64 of game id, package name, format and extras joined by
        // colons, e.g. "g1:com.app:REWARDED:{}"; the real SDK returns its own opaque token.
        val token = "$gameId:$packageName:${tokenConfiguration.adFormat}:${tokenConfiguration.extras}"
        listener.onUnityAdsTokenReady(Base64.encodeToString(token.toByteArray(), Base64.NO_WRAP))
    }

    fun load(placementId: String, loadOptions: UnityAdsLoadOptions, listener: IUnityAdsLoadListener) = onMainThread {
        if (!isInitialized()) {
            listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "SDK is not initialized")
            return@onMainThread
        }
        log("loaded $placementId with ${loadOptions.adMarkup ?: "no ad markup"}")
        loadedPlacements += placementId
        listener.onUnityAdsAdLoaded(placementId)
    }

    /** Plays a loaded placement once; one that is not loaded fails to show. */
    fun show(activity: Activity, placementId: String, listener: IUnityAdsShowListener) = onMainThread {
        // Start and complete follow at once with nothing on screen and the activity unused, unlike
        // the real SDK, which plays the ad first; no click is ever reported here.
        if (!loadedPlacements.remove(placementId)) {
            listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "Placement $placementId is not loaded")
            return@onMainThread
        }
        listener.onUnityAdsShowStart(placementId)
        listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED)
    }

    internal fun onMainThread(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    internal fun log(message: String) {
        if (debugMode) Log.d("UnityAds", message)
    }
}

interface IUnityAdsInitializationListener {
    fun onInitializationComplete()
    fun onInitializationFailed(error: UnityAds.UnityAdsInitializationError, message: String)
}

fun interface IUnityAdsTokenListener {
    fun onUnityAdsTokenReady(token: String?)
}

interface IUnityAdsLoadListener {
    fun onUnityAdsAdLoaded(placementId: String)
    fun onUnityAdsFailedToLoad(placementId: String, error: UnityAds.UnityAdsLoadError, message: String)
}

interface IUnityAdsShowListener {
    fun onUnityAdsShowFailure(placementId: String, error: UnityAds.UnityAdsShowError, message: String)
    fun onUnityAdsShowStart(placementId: String)
    fun onUnityAdsShowClick(placementId: String)
    fun onUnityAdsShowComplete(placementId: String, state: UnityAds.UnityAdsShowCompletionState)
}

enum class AdFormat { BANNER, INTERSTITIAL, REWARDED }

class TokenConfiguration(val adFormat: AdFormat, val extras: Map<String, Any>)

class UnityAdsLoadOptions {
    var adMarkup: String? = null
        private set

    fun setAdMarkup(adMarkup: String?) {
        this.adMarkup = adMarkup
    }
}
