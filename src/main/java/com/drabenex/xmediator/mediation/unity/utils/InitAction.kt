/*
 * Starts the Unity Ads SDK and reports the outcome as an Either: success(Unit) or
 * AdapterLoadError.Initialization. initialize passes the game id and test flag to
 * UnityAds.initialize, together with a listener built around the continuation from wrapCallback.
 * The returned value is set by whichever listener callback resumes that continuation.
 */
package com.drabenex.xmediator.mediation.unity.utils

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.unity.UnityInitParams
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.UnityAds

internal class InitAction {

    suspend fun initialize(applicationContext: Context, initParams: UnityInitParams): Either<AdapterLoadError, Unit> =
        wrapCallback { continuation ->
            UnityAds.initialize(
                applicationContext,
                initParams.gameId,
                initParams.isTest,
                initializationListener(continuation),
            )
            // This runs right after UnityAds.initialize is called, without waiting for the
            // listener. The verbose flag is therefore applied on every initialize attempt,
            // whatever its outcome.
            UnityAds.setDebugMode(initParams.isVerbose)
        }

    private fun initializationListener(continuation: SafeContinuation<Either<AdapterLoadError, Unit>>) =
        object : IUnityAdsInitializationListener {
            override fun onInitializationComplete() {
                XMediatorLogger.info(Category.unity) { "initialization complete" }
                continuation.resume(success(Unit))
            }

            // The Unity error type and message appear only in the log; callers receive the generic
            // Initialization error with no details.
            override fun onInitializationFailed(error: UnityAds.UnityAdsInitializationError, message: String) {
                XMediatorLogger.error(Category.unity) { "initialization failed with error $error -> $message" }
                continuation.resume(error(AdapterLoadError.Initialization))
            }
        }
}
