/*
 * Reads Ogury's do-not-sell and child-directed flags from the raw params into nullable Booleans.
 */
package com.drabenex.xmediator.mediation.ogury

data class Consent(
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?
) {
    /**
     * A null params map is accepted too and gives both flags null.
     */
    companion object {
        /** A flag that is missing, or not a Boolean, stays unknown (null). */
        fun createFrom(params: Map<String, Any?>?) = Consent(
            params?.get(DO_NOT_SELL_KEY) as? Boolean,
            params?.get(IS_CHILD_DIRECTED) as? Boolean
        )

        private const val DO_NOT_SELL_KEY = "com_drabenex_xmediator_do_not_sell"
        private const val IS_CHILD_DIRECTED = "com_x3mads_xmediator_is_child_directed"
    }
}
