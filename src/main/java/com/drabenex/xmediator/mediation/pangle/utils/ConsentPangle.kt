/*
 * Resolves one has-user-consent flag from a parsed Consent and keeps it in a single process-wide
 * slot. The last updateConsent call wins, and readers see null until the first call.
 */
package com.drabenex.xmediator.mediation.pangle.utils

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.entities.Consent
import com.x3mads.android.xmediator.core.api.ConsentUtils

/**
 * The user's consent for Pangle, shared by both networks and read when the SDK config is built.
 */
internal object ConsentPangle {

    /**
     * Only updateConsent writes it; null here means neither the resolver nor the host gave an
     * answer.
     */
    var hasUserConsentFromResolver: Boolean? = null
        private set

    /**
     * The vendor's additional consent from ConsentUtils where the params name the vendor and the
     * host has an answer; else the host's own has-user-consent value.
     */
    fun updateConsent(consent: Consent) {
        // Example: vendor id 42 with a resolver answer of false gives false even if the host said
        // true; with no vendor id, the resolver is not asked.
        val fromResolver = consent.acVendorId?.let(ConsentUtils::hasAcConsent)
        hasUserConsentFromResolver = fromResolver ?: consent.hasUserConsent
        XMediatorLogger.debug(Category.pangle) {
            "Setting setHasUserConsent of vendorId: ${consent.acVendorId} with value: $hasUserConsentFromResolver"
        }
    }
}
