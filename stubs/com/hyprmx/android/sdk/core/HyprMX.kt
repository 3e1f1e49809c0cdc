// Stand-in for the HyprMX ads SDK (not served here): its initialization, by distributor id, with the
// consent and age restriction set before it, and its full-screen placements, which load and show.
package com.hyprmx.android.sdk.core

import android.content.Context
import com.hyprmx.android.sdk.consent.ConsentStatus

enum class HyprMXState { NOT_INITIALIZED, INITIALIZATION_FAILED, INITIALIZATION_COMPLETE }

data class InitResult(val success: Boolean, val message: String?)

class HyprMXError(val code: Int, val message: String) {
    companion object {
        const val NOT_INITIALIZED = 1
        const val NO_AD_LOADED = 2
    }
}

object HyprMX {
    var initializationState = HyprMXState.NOT_INITIALIZED
        private set
    var consentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN
        private set
    var ageRestrictedUser = false
        private set
    internal var distributorId: String? = null
        private set
    private val placements = mutableMapOf<String, Placement>()

    fun setConsentStatus(consentStatus: ConsentStatus) {
        this.consentStatus = consentStatus
    }

    fun setAgeRestrictedUser(ageRestrictedUser: Boolean) {
        this.ageRestrictedUser = ageRestrictedUser
    }

    /**
     * Answers synchronously here, unlike the real asynchronous init.
     */
    fun initialize(context: Context, distributorId: String, listener: (InitResult) -> Unit) {
        if (distributorId.isBlank()) {
            initializationState = HyprMXState.INITIALIZATION_FAILED
            return listener(InitResult(false, "Distributor id is blank"))
        }
        this.distributorId = distributorId
        initializationState = HyprMXState.INITIALIZATION_COMPLETE
        listener(InitResult(true, null))
    }

    fun getPlacement(name: String): Placement = placements.getOrPut(name) { Placement(name) }

    internal fun notInitialized() = HyprMXError(HyprMXError.NOT_INITIALIZED, "HyprMX is not initialized")
}

interface PlacementShowListener {
    fun onAdStarted(placement: Placement)
    fun onAdImpression(placement: Placement)
    fun onAdRewarded(placement: Placement)
    fun onAdClosed(placement: Placement, finished: Boolean)
    fun onAdDisplayError(placement: Placement, error: HyprMXError)
}

class Placement internal constructor(val name: String) {
    /** Set up on the network's dashboard; here a placement whose name says "rewarded" is one. */
    private val isRewarded = name.contains("rewarded", ignoreCase = true)
    var creativeId: String? = null
        private set

    fun isAdAvailable() = creativeId != null

    /** Calls back with null once an ad is loaded, or with the error. */
    fun loadAd(listener: (HyprMXError?) -> Unit) {
        val distributorId = HyprMX.distributorId.takeIf { HyprMX.initializationState == HyprMXState.INITIALIZATION_COMPLETE }
            ?: return listener(HyprMX.notInitialized())
        creativeId = "$distributorId-$name"
        listener(null)
    }

    /** Plays the loaded ad once: started, impression, reward (rewarded placements), closed. */
    fun showAd(listener: PlacementShowListener) {
        if (creativeId == null) {
            return listener.onAdDisplayError(this, HyprMXError(HyprMXError.NO_AD_LOADED, "No ad loaded for $name"))
        }
        creativeId = null
        // Started, impression, reward and closed come at once with no user action, and closed
        // always reports finished; the real SDK closes when the user does.
        listener.onAdStarted(this)
        listener.onAdImpression(this)
        if (isRewarded) listener.onAdRewarded(this)
        listener.onAdClosed(this, true)
    }
}
