// Stand-in for the ad-mediation host's API (the host is not part of this project and is not served):
// a callback turned into a suspending call, the first result winning.
package com.drabenex.xmediator.core.utils

import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class SafeContinuation<T>(private val continuation: Continuation<T>) {
    private val resumed = AtomicBoolean(false)

    /** Only the first call resumes; later ones are ignored. */
    fun resume(value: T) {
        if (resumed.compareAndSet(false, true)) continuation.resume(value)
    }
}

suspend fun <T> wrapCallback(block: (SafeContinuation<T>) -> Unit): T =
    suspendCoroutine { continuation -> block(SafeContinuation(continuation)) }

suspend fun <T> wrapCallback(context: CoroutineContext, block: (SafeContinuation<T>) -> Unit): T =
    withContext(context) { wrapCallback(block) }
