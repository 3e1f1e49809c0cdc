/*
 * Reads the optional consent flags and the economic area from the mediator's parameter map, with a
 * missing entry becoming null.
 */
package com.drabenex.xmediator.mediation.stack.entities

internal data class Consent(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?,
    val economicArea: String?,
) {
    companion object {
        fun createFrom(params: Map<String, Any?>): Consent {
            // The safe cast yields null for a missing key or for any value that is not a Boolean,
            // so a string "true" also becomes null.
            val hasUserConsent = params["com_drabenex_xmediator_has_user_consent"] as? Boolean
            val doNotSell = params["com_drabenex_xmediator_do_not_sell"] as? Boolean
            val isChildDirected = params["com_x3mads_xmediator_is_child_directed"] as? Boolean
            // Any non-null value is kept as its text form, whatever its type.
            val economicArea = params["com_drabenex_xmediator_economic_area"]?.toString()
            return Consent(hasUserConsent, doNotSell, isChildDirected, economicArea)
        }
    }
}
