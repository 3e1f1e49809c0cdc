/*
 * Caches one bidder token from the injected getBidderToken, which defaults to
 * BidManager.getBuyerUid; initialize must store a context first, and until then fetchBidderToken
 * returns null without calling the provider.
 */
package com.drabenex.xmediator.mediation.mintegral.utils

import android.content.Context
import com.mbridge.msdk.mbbid.out.BidManager
import java.util.concurrent.atomic.AtomicReference

internal class BidderTokenProviderCache (
    private val getBidderToken: (Context) -> String = {
        BidManager.getBuyerUid(it)
    }
) {
    private var applicationContext: Context? = null
    private val bidderToken = AtomicReference<String?>(null)

    fun initialize(applicationContext: Context) {
        this.applicationContext = applicationContext
    }

    suspend fun fetchBidderToken(): String? {
        val localContext = applicationContext ?: return null

        val tokenValue = bidderToken.get()
        // The first token fetched is kept and reused, so the provider is not called again once a
        // token has been cached.
        val freshToken = tokenValue ?: getBidderToken(localContext)
        bidderToken.set(freshToken)
        return freshToken
    }
}
