/*
 * Gives Moloco code one log category, reached as Category.moloco.
 */
package com.drabenex.xmediator.mediation.moloco.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("NW-MOLOCO")

val Category.Companion.moloco: Category
    get() = logCategory
