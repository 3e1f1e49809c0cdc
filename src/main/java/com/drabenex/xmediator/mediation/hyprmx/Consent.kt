/*
 * Reads the user-consent and child-directed flags from the host's params map. Only real Boolean
 * values are kept, so a string such as "true" also becomes null.
 */
package com.drabenex.xmediator.mediation.hyprmx

/**
 * Null means the value was not sent, so the SDK's status stays unknown or unchanged.
 */
data class Consent(
    val hasUserConsent: Boolean?,
    val isChildDirected: Boolean?
) {
    companion object {
        fun createFrom(params: Map<String, Any?>) = Consent(
            hasUserConsent = params["com_drabenex_xmediator_has_user_consent"] as? Boolean,
            isChildDirected = params["com_x3mads_xmediator_is_child_directed"] as? Boolean
        )
    }
}
