/*
 * Formats a Moloco ad error as one log line with its type, ordinal and description.
 */
package com.drabenex.xmediator.mediation.moloco.utils

import com.moloco.sdk.publisher.MolocoAdError

internal fun MolocoAdError.buildAdErrorMessage(): String =
    "Moloco ad error: ${errorType.name} (${errorType.ordinal}) - $description"
