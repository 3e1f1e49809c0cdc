// Stand-in for the ad-mediation host's API (the host is not part of this project and is not served):
// the user's consent as the host knows it; null where it is not known.
package com.drabenex.xmediator.core.domain.consent

data class ConsentConfiguration(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val isChildDirected: Boolean?
)
