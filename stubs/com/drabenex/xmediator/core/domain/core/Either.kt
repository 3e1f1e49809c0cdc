// Stand-in for the ad-mediation host's API (the host is not part of this project and is not served):
// a result that is an error or a value, the error type first.
package com.drabenex.xmediator.core.domain.core

sealed class Either<out E, out V> {
    data class Error<out E>(val error: E) : Either<E, Nothing>()
    data class Success<out V>(val value: V) : Either<Nothing, V>()
}

fun <E> error(e: E): Either<E, Nothing> = Either.Error(e)

fun <V> success(v: V): Either<Nothing, V> = Either.Success(v)

@JvmName("asError")
fun <E> E.error(): Either<E, Nothing> = Either.Error(this)

@JvmName("asSuccess")
fun <V> V.success(): Either<Nothing, V> = Either.Success(this)
