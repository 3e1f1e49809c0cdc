// Stand-in for the Facebook Audience Network SDK (not served here): its initialization with the app's placement
// ids (an empty list or a blank id fails it; the listener is called on the main thread) and its test mode.
package com.facebook.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

object AudienceNetworkAds {
    /** The placement ids of the last successful init; the bidder token is made from them. */
    var placementIds: List<String>? = null
        private set

    /**
     * The real SDK keeps no public list of placement ids. Here the list saved by a successful init
     * is what marks the SDK initialized and what the bidder token is built from.
     */
    @JvmStatic
    fun isInitialized(context: Context): Boolean = placementIds != null

    @JvmStatic
    fun buildInitSettings(context: Context) = InitSettingsBuilder()

    fun interface InitListener {
        fun onInitialized(result: InitResult)
    }

    class InitResult(val isSuccess: Boolean, val message: String)

    class InitSettingsBuilder internal constructor() {
        private var placementIds = emptyList<String>()
        private var mediationService: String? = null
        private var initListener: InitListener? = null

        fun withPlacementIds(placementIds: List<String>) = apply { this.placementIds = placementIds }

        fun withMediationService(mediationService: String) = apply { this.mediationService = mediationService }

        fun withInitListener(initListener: InitListener) = apply { this.initListener = initListener }

        fun initialize() {
            val result = if (placementIds.isEmpty() || placementIds.any { it.isBlank() }) {
                InitResult(false, "A placement id is missing or blank")
            } else {
                AudienceNetworkAds.placementIds = placementIds
                InitResult(true, "Initialized for ${placementIds.size} placements through $mediationService")
            }
            Handler(Looper.getMainLooper()).post { initListener?.onInitialized(result) }
        }
    }
}

object AdSettings {
    /** While it is on, loads fill with test ads. */
    internal var testMode = false
        private set

    @JvmStatic
    fun setTestMode(testMode: Boolean) {
        this.testMode = testMode
    }
}
