/*
 * Builds a consent snapshot from a mediation parameter map. Each flag is read with a safe cast, so
 * a missing or wrongly typed value becomes null instead of an error. The companion also keeps one
 * TCF vendor id for the whole process, captured on the first call that supplies it.
 */
package com.drabenex.xmediator.mediation.mintegral

data class Consent(
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    private val economicArea: String?
) {

    companion object {
        /**
         * Shared by every Consent created; once it holds a non-null value, later params cannot
         * replace it.
         */
        internal var tcfVendorId: Int? = null

        fun createFrom(params: Map<String, Any?>): Consent {
            // The vendor id is only taken from the first params that carry it
            if (tcfVendorId == null) {
                tcfVendorId = params.getVendorId()
            }
            val doNotSell = params["com_drabenex_xmediator_do_not_sell"] as? Boolean
            val isChildDirected = params["com_x3mads_xmediator_is_child_directed"] as? Boolean
            val economicAreaCode = params["com_drabenex_xmediator_economic_area"]?.toString()
            return Consent(
                doNotSell = doNotSell,
                isChildDirected = isChildDirected,
                economicArea = economicAreaCode,
            )
        }

        private fun Map<String, Any?>.getVendorId(): Int? {
            // Only a numeric string parses: "12" gives 12, while "abc" or a raw Int 12 both give
            // null.
            return (get("tcf_vendor_id") as? String)?.toIntOrNull()
        }
    }
}
