// Stand-in for the Pangle ads SDK (not served here): what its ads share. A load fills once the SDK is
// initialized, the ad's price is made from its request, and the win it is told of is logged.
package com.bytedance.sdk.openadsdk.api

import com.bytedance.sdk.openadsdk.api.init.PAGSdk

open class PAGRequest {
    override fun toString(): String = javaClass.simpleName
}

abstract class PAGAd(val slotId: String, request: PAGRequest) {
    /** "price": the auction's price, from the app id, the slot and the request. */
    val mediaExtraInfo: Map<String, Any> =
        mapOf("price" to priceOf("${PAGSdk.config?.appId}:$slotId:$request"))

    fun win(price: Double?) {
        PAGSdk.log("$this won at $price")
    }

    override fun toString() = "${javaClass.simpleName}($slotId, price ${mediaExtraInfo["price"]})"

    companion object {
        private const val NOT_INITIALIZED = 4000

        /**
         * Prices here always lie between 0.5 and 20.49; the real SDK gets the price from its ad
         * server.
         */
        private fun priceOf(request: String) = (request.hashCode().toUInt() % 2000u).toInt() / 100.0 + 0.5

        /** Hands a new ad to onLoaded, or fails where the SDK is not initialized. */
        internal fun <A : PAGAd> load(create: () -> A, onError: (Int, String) -> Unit, onLoaded: (A) -> Unit) =
            if (PAGSdk.isInitSuccess()) onLoaded(create()) else onError(NOT_INITIALIZED, "PAGSdk is not initialized")
    }
}
