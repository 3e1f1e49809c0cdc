/*
 * Fetches an ad string over HTTP on an IO coroutine and hands the Result to the callback on the
 * main dispatcher. Only the latest fetch is tracked, because a new call cancels the previous job.
 * The open connection is kept so that cancel can disconnect it mid-request. cancel also cancels
 * the scope, so later fetches on the same instance do not run.
 */
package com.drabenex.xmediator.mediation.unity.infrastructure

import com.drabenex.xmediator.mediation.unity.domain.AdStringRepository
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdStringRepositoryDefault : AdStringRepository {

    /**
     * SupervisorJob keeps one failed fetch from cancelling the scope for the others.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    @Volatile
    private var currentJob: Job? = null

    @Volatile
    private var currentConnection: HttpURLConnection? = null

    override fun getAdString(url: String, callback: (Result<String>) -> Unit) {
        // Cancels the previous fetch, if there is one.
        currentJob?.cancel()

        currentJob = scope.launch {
            val result = runCatching {
                val connection = (URL(url).openConnection() as HttpURLConnection).also {
                    currentConnection = it
                }
                // Catches a cancel that arrived after launch but before any request was sent,
                // turning it into a failure.
                if (!isActive) {
                    throw IOException("Cancelled before connect")
                }
                connection.connectTimeout = 10_000
                connection.readTimeout = 10_000
                try {
                    val responseCode = connection.responseCode
                    // Any non-2xx code becomes a failure whose message embeds the code, for
                    // example ad_string_http_error_404.
                    if (responseCode !in 200..299) {
                        throw Exception("ad_string_http_error_${connection.responseCode}")
                    }
                    connection.inputStream.bufferedReader().use { it.readText() }
                } finally {
                    // A newer fetch may hold the reference by now: only this one's own is cleared.
                    if (currentConnection === connection) currentConnection = null
                    connection.disconnect()
                }
            }

            // Callers always receive the result on the main thread, whether it is a success or a
            // failure.
            withContext(Dispatchers.Main) {
                callback(result)
            }

        }
    }

    /**
     * Disconnecting the connection is what interrupts a blocking read, since cancelling the job
     * alone does not.
     */
    override fun cancel() {
        currentJob?.cancel()
        currentJob = null
        currentConnection?.disconnect()
        currentConnection = null
        scope.cancel()
    }
}
