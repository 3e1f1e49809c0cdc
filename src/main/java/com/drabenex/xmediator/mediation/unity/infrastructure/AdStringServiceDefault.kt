/*
 * Wraps an AdStringRepository, by default the HTTP one, and logs each request and its outcome. The
 * repository's success value or error is passed through to the caller unchanged. cancel goes
 * straight to the repository.
 */
package com.drabenex.xmediator.mediation.unity.infrastructure

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.unity.domain.AdStringRepository
import com.drabenex.xmediator.mediation.unity.domain.AdStringService
import com.drabenex.xmediator.mediation.unity.utils.unity

class AdStringServiceDefault(
    private val adStringRepository: AdStringRepository = AdStringRepositoryDefault()
) : AdStringService {

    override fun getAdString(url: String, callback: (Result<String>) -> Unit) {
        XMediatorLogger.info(Category.unity) { "get adString with url $url" }

        adStringRepository.getAdString(url) { result ->
            result.onSuccess {
                // Only the first 100 characters are logged, to keep large ad strings out of the
                // log.
                XMediatorLogger.debug(Category.unity) { "success retrieving adString ${it.take(100)}" }
                callback(Result.success(it))
            }.onFailure { error ->
                XMediatorLogger.warning(Category.unity) { "get adString with url $url fail with error ${error.message}" }
                callback(Result.failure(error))
            }
        }
    }

    override fun cancel() = adStringRepository.cancel()
}
