/*
 * Parses per-ad load params into a placement id, optional ad markup, test and verbose flags,
 * consent, and two switches for using the application context. A missing or blank placement_id
 * yields null, which each adapter factory turns into an InvalidConfiguration error.
 */
package com.drabenex.xmediator.mediation.vungle.entities

class VungleLoadParams(
    val placementId: String,
    val adMarkup: String?,
    private val test: Boolean,
    private val verbose: Boolean,
    val consent: Consent,
    val useApplicationContextForBanner: Boolean,
    val useApplicationContextForFullscreen: Boolean
) {

    companion object {
        fun createFrom(params: Map<String, Any?>): VungleLoadParams? {
            val placementId = params[PLACEMENT_ID] as? String
            val test = (params[TEST] as? String)?.toBoolean() == true
            val verbose = (params[VERBOSE] as? String)?.toBoolean() == true
            // Not checked for blank; absent or non-string markup becomes null.
            val adMarkup = params[AD_MARKUP] as? String
            // Parsed before the placement check, so the vendor id can be recorded even for params
            // that are rejected.
            val consent = Consent.createFrom(params)
            // Unlike test and verbose, these switches accept any value through toString, so both a
            // Boolean true and the string "TRUE" turn them on; null or any other value gives
            // false.
            val adapterUseAppContextForBanner =
                params[ADAPTER_USE_APP_CONTEXT_FOR_BANNER]?.toString()?.toBoolean() == true
            val adapterUseAppContextForFullscreen =
                params[ADAPTER_USE_APP_CONTEXT_FOR_FULLSCREEN]?.toString()?.toBoolean() == true

            // Besides rejecting null and blank values, isNullOrBlank smart-casts placementId to
            // non-null for the constructor.
            return if (placementId.isNullOrBlank()) null
            else VungleLoadParams(
                placementId,
                adMarkup,
                test,
                verbose,
                consent,
                adapterUseAppContextForBanner,
                adapterUseAppContextForFullscreen
            )
        }
        private const val PLACEMENT_ID = "placement_id"
        private const val TEST = "test"
        private const val VERBOSE = "verbose"
        private const val AD_MARKUP = "ad_markup"
        private const val ADAPTER_USE_APP_CONTEXT_FOR_BANNER = "adapter_vungle_use_application_context_for_banner"
        private const val ADAPTER_USE_APP_CONTEXT_FOR_FULLSCREEN = "adapter_vungle_use_application_context_for_fullscreen"

    }

}
