/*
 * Service contract with the same shape as the repository: fetch an ad string by URL or cancel.
 */
package com.drabenex.xmediator.mediation.unity.domain

interface AdStringService {
    fun getAdString(url: String, callback: (Result<String>) -> Unit)
    fun cancel()
}
