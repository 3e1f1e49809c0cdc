// Stand-in for the Mintegral (MBridge) ads SDK (not served here): the buyer id for server bidding, made from
// the app id of the init and the app's package name; an error before init.
package com.mbridge.msdk.mbbid.out

import android.content.Context
import android.util.Base64
import com.mbridge.msdk.out.MBridgeSDKFactory

object BidManager {
    @JvmStatic
    fun getBuyerUid(context: Context): String {
        val appId = checkNotNull(MBridgeSDKFactory.getMBridgeSDK().appId) { "SDK is not initialized" }
        return Base64.encodeToString("$appId:${context.packageName}".toByteArray(), Base64.NO_WRAP)
    }
}
