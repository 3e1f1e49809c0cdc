/*
 * Registers the NW-OGURY log category as Category.ogury.
 */
package com.drabenex.xmediator.mediation.ogury.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("NW-OGURY")
val Category.Companion.ogury get() = logCategory
