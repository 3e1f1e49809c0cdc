/*
 * Maps consent from two sources onto BidMachine's static settings. Both updateConsent overloads
 * end in updateFlags. Only the params overload can also set GDPR applicability, since it alone
 * knows the economic area. Every call goes to the same static setters, so the latest call for a
 * flag wins.
 */
package com.drabenex.xmediator.mediation.stack.utils

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.stack.entities.Consent
import io.bidmachine.BidMachine

/**
 * Puts the consent flags into the SDK. A null flag leaves the SDK's value as it was.
 */
internal object Stack {

    /** Params consent: GDPR applies when the economic area is known to be "eea". */
    fun updateConsent(consent: Consent) {
        // Any other known value marks the user as not subject to GDPR.
        consent.economicArea?.let { BidMachine.setSubjectToGDPR(it == "eea") }
        updateFlags(consent.hasUserConsent, consent.doNotSell, consent.isChildDirected)
    }

    /** A bidder's consent: it carries no economic area, so GDPR stays as it was. */
    fun updateConsent(consentConfiguration: ConsentConfiguration) = with(consentConfiguration) {
        updateFlags(hasUserConsent, doNotSell, isChildDirected)
    }

    private fun updateFlags(hasUserConsent: Boolean?, doNotSell: Boolean?, isChildDirected: Boolean?) {
        XMediatorLogger.debug(Category.stack) {
            "updateConsent: hasUserConsent $hasUserConsent, doNotSell $doNotSell, isChildDirected $isChildDirected"
        }
        // Only the consent flag is given; the consent string argument is null.
        hasUserConsent?.let { BidMachine.setConsentConfig(it, null) }
        // US privacy string: version 1, notice given, opted out of the sale or not, LSPA unknown.
        doNotSell?.let { BidMachine.setUSPrivacyString(if (it) "1YY-" else "1YN-") }
        // Each flag is applied on its own, so a null one leaves just that setting as it was.
        isChildDirected?.let { BidMachine.setCoppa(it) }
    }
}
