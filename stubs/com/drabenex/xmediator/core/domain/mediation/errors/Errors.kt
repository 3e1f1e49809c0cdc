// Stand-in for the ad-mediation host's API (the host is not part of this project and is not served):
// the errors of a load, an initialization and a show.
package com.drabenex.xmediator.core.domain.mediation.errors

sealed class AdapterLoadError {
    data object Initialization : AdapterLoadError()
    data object InvalidConfiguration : AdapterLoadError()
    data object ReInitialization : AdapterLoadError()
    data class RequestFailed(
        val errorCode: Int? = null,
        val errorName: String? = null,
        val errorMessage: String? = null
    ) : AdapterLoadError()
}

typealias InitializeError = AdapterLoadError

sealed class AdapterShowError {
    data class ShowFailed(val errorCode: Int? = null, val message: String? = null) : AdapterShowError()
}
