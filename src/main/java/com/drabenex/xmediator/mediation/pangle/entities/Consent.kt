/*
 * Parses the consent values the host hands an adapter out of a generic params map into typed
 * fields.
 */
package com.drabenex.xmediator.mediation.pangle.entities

/**
 * The consent that the host sends in the params; a value that is missing or of another type is
 * null (unknown).
 */
data class Consent(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val acVendorId: Int?
) {
    companion object {
        /**
         * The vendor id arrives as a String and is parsed: "42" gives 42, while "abc" or an Int 42
         * gives null.
         */
        fun createFrom(params: Map<String, Any?>) = Consent(
            params[HAS_USER_CONSENT_KEY] as? Boolean,
            params[DO_NOT_SELL_KEY] as? Boolean,
            (params[AC_VENDOR_ID_KEY] as? String)?.toIntOrNull()
        )

        private const val HAS_USER_CONSENT_KEY = "com_drabenex_xmediator_has_user_consent"
        private const val DO_NOT_SELL_KEY = "com_drabenex_xmediator_do_not_sell"
        private const val AC_VENDOR_ID_KEY = "ac_vendor_id"
    }
}
