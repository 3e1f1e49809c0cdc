/*
 * Reads the three privacy flags from the raw params into nullable Booleans, the form that the
 * Moloco init params carry, each flag from its own fixed key.
 */
package com.drabenex.xmediator.mediation.moloco.entities

internal data class Consent(
    val hasUserConsent: Boolean?,
    val isChildDirected: Boolean?,
    val doNotSell: Boolean?,
) {
    companion object {
        /** A value that is missing or is not a Boolean becomes null, so "unknown" stays apart from false. */
        fun createFrom(params: Map<String, Any?>): Consent = Consent(
            hasUserConsent = params["com_drabenex_xmediator_has_user_consent"] as? Boolean,
            isChildDirected = params["com_x3mads_xmediator_is_child_directed"] as? Boolean,
            doNotSell = params["com_drabenex_xmediator_do_not_sell"] as? Boolean,
        )
    }
}
