// Stand-in for the Mintegral (MBridge) ads SDK (not served here): the one SDK instance and its init callback.
package com.mbridge.msdk.out

import com.mbridge.msdk.system.MBridgeSDKImpl

object MBridgeSDKFactory {
    private val sdk = MBridgeSDKImpl()

    @JvmStatic
    fun getMBridgeSDK(): MBridgeSDKImpl = sdk
}

interface SDKInitStatusListener {
    fun onInitSuccess()
    fun onInitFail(error: String)
}
