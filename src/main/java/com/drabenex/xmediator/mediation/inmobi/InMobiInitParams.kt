/*
 * Turns the raw init map into a typed sdk key and verbose flag, or into an InvalidConfiguration
 * error when the key can't be read.
 */
package com.drabenex.xmediator.mediation.inmobi

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class InMobiInitParams(
    val sdkKey: String,
    val verbose: Boolean
) {
    companion object {
        /**
         * A missing verbose becomes the string "null" and so reads as false, while "TRUE" reads as
         * true because the string check ignores case.
         */
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, InMobiInitParams> {
            // A missing or non-String key fails the configuration; its value is judged by the SDK.
            val sdkKey = params["sdk_key"] as? String ?: return AdapterLoadError.InvalidConfiguration.error()
            // Both Boolean true and the string "true" enable it.
            val verbose = params["verbose"].toString().toBoolean()
            return InMobiInitParams(sdkKey, verbose).success()
        }
    }
}
