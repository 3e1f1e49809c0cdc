/*
 * Holds the process-wide state shared by Moloco initialization and every Moloco ad adapter.
 */
package com.drabenex.xmediator.mediation.moloco.entities

import com.moloco.sdk.publisher.MediationInfo

/** The mediation info that initialize sets and the adapters hand to Moloco; null before initialize. */
internal object MolocoAdapter {
    var mediationInfo: MediationInfo? = null
}
