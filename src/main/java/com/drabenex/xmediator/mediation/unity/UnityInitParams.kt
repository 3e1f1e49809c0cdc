/*
 * Turns the host's params map into validated Unity init settings, or into an InvalidConfiguration
 * error when no usable game id is given.
 */
package com.drabenex.xmediator.mediation.unity

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class UnityInitParams(
    val gameId: String,
    val isTest: Boolean,
    val isVerbose: Boolean
) {
    companion object {
        fun createFrom(params: Map<String, Any?>): Either<AdapterLoadError, UnityInitParams> {
            // A non-String value, such as an Int game id, becomes null and fails below.
            val gameId = params[GAME_ID] as? String
            // A missing, non-string or blank game id fails the whole configuration.
            if (gameId.isNullOrBlank()) return error(AdapterLoadError.InvalidConfiguration)
            // Both Boolean true and the string "true" enable these flags.
            val isTest = params[TEST]?.toString()?.toBoolean() == true
            // toBoolean ignores case: "TRUE" enables the flag, while "1" or "yes" leaves it off.
            val isVerbose = params[VERBOSE]?.toString()?.toBoolean() == true
            return success(UnityInitParams(gameId, isTest, isVerbose))
        }

        private const val GAME_ID = "game_id"
        private const val TEST = "test"
        private const val VERBOSE = "verbose"
    }
}
