// Stand-in for the Moloco ads SDK (not served here): the privacy settings it keeps, replaced as a whole.
package com.moloco.sdk.publisher.privacy

object MolocoPrivacy {
    var privacySettings = PrivacySettings()
        private set

    fun setPrivacy(privacySettings: PrivacySettings) {
        this.privacySettings = privacySettings
    }

    data class PrivacySettings(
        val hasUserConsent: Boolean? = null,
        val isAgeRestrictedUser: Boolean? = null,
        val doNotSell: Boolean? = null
    )
}
