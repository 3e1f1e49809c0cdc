/*
 * Reads per-request consent flags from the host params and records the TCF vendor id once for
 * every later call.
 */
package com.drabenex.xmediator.mediation.fyber

data class Consent(
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?
) {

    companion object {
        /**
         * Shared by every caller through the companion; it stays null until some params carry a
         * numeric string.
         */
        internal var tcfVendorId: Int? = null

        fun createFrom(params: Map<String, Any?>): Consent {
            // The vendor id is only taken from the first params that carry it.
            if (tcfVendorId == null) {
                // For "12" this stores 12; a non-numeric string leaves it null, so a later call
                // can still set it.
                tcfVendorId = (params["tcf_vendor_id"] as? String)?.toIntOrNull()
            }
            // Values of any other type become null rather than failing.
            return Consent(
                doNotSell = params["com_drabenex_xmediator_do_not_sell"] as? Boolean,
                isChildDirected = params["com_x3mads_xmediator_is_child_directed"] as? Boolean
            )
        }
    }
}
