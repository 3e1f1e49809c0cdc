// Stand-in for the ad-mediation host's API (the host is not part of this project and is not served):
// the user's IAB TCF consent, answered from the values that the host hands it with setTcfValues.
package com.x3mads.android.xmediator.core.api

object ConsentUtils {
    private var tcString: String? = null
    private var vendorConsents: String? = null
    private var additionalConsent: String? = null

    /**
     * The TC string, the vendor consents as a string of '0' and '1' (vendor 1 first), and the
     * additional consent string "1~id.id..."; null where the host has none.
     */
    fun setTcfValues(tcString: String?, vendorConsents: String?, additionalConsent: String?) {
        this.tcString = tcString
        this.vendorConsents = vendorConsents
        this.additionalConsent = additionalConsent
    }

    fun getTcString(): String? = tcString

    fun hasTcConsent(vendorId: Int): Boolean? =
        vendorConsents?.let { bits -> bits.getOrNull(vendorId - 1) == '1' }

    fun hasAcConsent(vendorId: Int): Boolean? =
        additionalConsent?.let { consent ->
            consent.split("~").getOrNull(1)?.split(".")?.contains(vendorId.toString()) == true
        }
}
