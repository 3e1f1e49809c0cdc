/*
 * Defines the network's log category and a per-adapter logger that prefixes each message with the
 * ad unit, lifecycle and instance ids.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal val GoogleAdsCategory = Category("NW-GOOGLE-ADS")

/** Writes an adapter's log lines under the category [name], each tagged with the adapter's ids. */
internal class GoogleAdsAdapterLogger(
    name: String,
    private val adUnitId: String,
    private val lifecycleId: String?,
    private val instanceId: String?
) {
    private val category = Category(name)

    // The wrapper stays lazy: message() runs only when the returned lambda is called. A null id
    // prints as "null".
    private fun tagged(message: () -> String) = { "[$adUnitId lifecycle $lifecycleId instance $instanceId] ${message()}" }

    fun info(message: () -> String) = XMediatorLogger.info(category, tagged(message))

    fun error(message: () -> String) = XMediatorLogger.error(category, tagged(message))
}
