/*
 * Adds Category.fyber, one shared "NW-FYBER" logging category for this adapter's log calls.
 */
package com.drabenex.xmediator.mediation.fyber.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("NW-FYBER")

val Category.Companion.fyber: Category
    get() = logCategory
