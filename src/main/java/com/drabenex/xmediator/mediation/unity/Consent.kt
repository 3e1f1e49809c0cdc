/*
 * Reads the Unity consent values from the host's params map. As a side effect, it captures the
 * additional-consent vendor id once for the whole process.
 */
package com.drabenex.xmediator.mediation.unity

/**
 * Each field is null when its key is missing or not a Boolean.
 */
data class Consent(
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?
) {
    companion object {
        fun createFrom(params: Map<String, Any?>): Consent {
            // acVendorId is shared by the whole process: the first map with a parseable
            // "ac_vendor_id" fixes it, and until then each call tries again.
            if (acVendorId == null) acVendorId = (params[AC_VENDOR_ID] as? String)?.toIntOrNull()
            return Consent(
                params[DO_NOT_SELL_KEY] as? Boolean,
                params[IS_CHILD_DIRECTED] as? Boolean
            )
        }

        /**
         * Example: a map with "ac_vendor_id" set to "7" fixes it at 7, while an Int 7 or "x"
         * leaves it null.
         */
        internal var acVendorId: Int? = null

        private const val AC_VENDOR_ID = "ac_vendor_id"
        private const val DO_NOT_SELL_KEY = "com_drabenex_xmediator_do_not_sell"
        private const val IS_CHILD_DIRECTED = "com_x3mads_xmediator_is_child_directed"
    }
}
