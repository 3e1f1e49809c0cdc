/*
 * Provides one shared log category for the InMobi adapter code.
 */
package com.drabenex.xmediator.mediation.inmobi.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("NW-INMOBI")

val Category.Companion.inMobi get() = logCategory
