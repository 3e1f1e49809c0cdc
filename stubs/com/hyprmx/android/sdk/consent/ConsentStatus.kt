// Stand-in for the HyprMX ads SDK (not served here): the user's consent status handed to it.
package com.hyprmx.android.sdk.consent

enum class ConsentStatus { CONSENT_STATUS_UNKNOWN, CONSENT_GIVEN, CONSENT_DECLINED }
