/*
 * Holds the CCPA and COPPA flags read from a params map, plus a process-wide vendor id in the
 * companion that the network uses to look up GDPR consent.
 */
package com.drabenex.xmediator.mediation.vungle.entities

data class Consent(
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?
) {
    companion object {
        fun createFrom(params: Map<String, Any?>): Consent {
            // The vendor id comes from the first map with a parseable ac_vendor_id; once it is
            // set, later maps never change it.
            if (this.acVendorId == null) this.acVendorId = this.getVendorId(params)
            return Consent(
                params[DO_NOT_SELL_KEY] as? Boolean,
                params[IS_CHILD_DIRECTED] as? Boolean
            )
        }

        private fun getVendorId(params: Map<String, Any?>): Int? {
            // A non-string or non-numeric value, such as "abc", gives null.
            val vendorIdString = params["ac_vendor_id"] as? String
            return vendorIdString?.toIntOrNull()
        }

        internal var acVendorId: Int? = null

        private const val DO_NOT_SELL_KEY = "com_drabenex_xmediator_do_not_sell"
        private const val IS_CHILD_DIRECTED = "com_x3mads_xmediator_is_child_directed"
    }
}
