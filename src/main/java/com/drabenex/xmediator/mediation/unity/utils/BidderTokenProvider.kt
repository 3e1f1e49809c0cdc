/*
 * Wraps the Unity Ads bidder-token request in a ServerBidderAdapter whose suspending
 * getServerParams yields either the token or a load error. createServerBidderToken captures the ad
 * format and extras in an anonymous object. Each getServerParams call then builds a fresh
 * TokenConfiguration from them and calls UnityAds.getToken. The result is whatever the token
 * callback passes to the continuation supplied by wrapCallback.
 */
package com.drabenex.xmediator.mediation.unity.utils

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.unity3d.ads.AdFormat
import com.unity3d.ads.TokenConfiguration
import com.unity3d.ads.UnityAds

internal class BidderTokenProvider {

    /**
     * extras defaults to an empty map, so a caller passing only a format gets a configuration with
     * no extra entries.
     */
    fun createServerBidderToken(
        adFormat: AdFormat, extras: Map<String, Any> = emptyMap(),
    ): ServerBidderAdapter =
        object : ServerBidderAdapter {

            // A null or blank token, such as "" or "  ", becomes RequestFailed with no error code
            // and TOKEN_GENERATION_FAILED. Any other token is returned under the single key
            // buyer_uid, so a token "abc" yields params {buyer_uid=abc}.
            override suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse> =
                wrapCallback { continuation ->
                    UnityAds.getToken(TokenConfiguration(adFormat, extras)) { token ->
                        if (token.isNullOrBlank()) {
                            XMediatorLogger.error(Category.unity) {
                                "Bidder Token generation failed: null or blank token received"
                            }
                            val error = AdapterLoadError.RequestFailed(null, "TOKEN_GENERATION_FAILED")
                            continuation.resume(error(error))
                        } else {
                            XMediatorLogger.debug(Category.unity) { "Bidder Token received: $token" }
                            val responseParams = mapOf("buyer_uid" to token)
                            val response = ServerBidderAdapterResponse(responseParams)
                            continuation.resume(success(response))
                        }
                    }
                }
        }
}
