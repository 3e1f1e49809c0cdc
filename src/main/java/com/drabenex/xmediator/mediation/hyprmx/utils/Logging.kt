/*
 * Provides one helper that writes info lines under the HyprMX category, prefixing each message
 * with the caller's tag and a colon.
 */
package com.drabenex.xmediator.mediation.hyprmx.utils

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * One shared instance, so every HyprMX log line carries the "NW-HYPRMX" tag.
 */
private val logCategory = Category("NW-HYPRMX")

fun logInfo(tag: String, message: () -> String) =
    XMediatorLogger.info(logCategory) { "$tag: ${message()}" }
