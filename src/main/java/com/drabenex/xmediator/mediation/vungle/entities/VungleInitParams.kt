/*
 * Parses the init params map into an app id, test and verbose flags, and consent; a null map or a
 * blank app_id yields null, which initialize turns into an error.
 */
package com.drabenex.xmediator.mediation.vungle.entities

class VungleInitParams(
    val appId: String,
    private val test: Boolean,
    private val verbose: Boolean,
    val consent: Consent
) {
    companion object {
        fun createFrom(params: Map<String, Any?>?): VungleInitParams? {
            if (params == null) return null

            val appId = params[APP_ID] as? String
            // Only a string value counts: "true" in any letter case gives true, while a Boolean
            // true or any other text gives false.
            val test = (params[TEST] as? String)?.toBoolean() == true
            val verbose = (params[VERBOSE] as? String)?.toBoolean() == true
            // This runs even when the result is null, so the vendor id can still be recorded.
            val consent = Consent.createFrom(params)
            return if (appId == null || appId.isBlank()) null
            else VungleInitParams(appId, test, verbose, consent)
        }
        private const val APP_ID = "app_id"
        private const val TEST = "test"
        private const val VERBOSE = "verbose"

    }
}
