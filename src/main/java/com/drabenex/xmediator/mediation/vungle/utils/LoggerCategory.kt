/*
 * Exposes the shared Vungle log category as an extension on Category's companion.
 */
package com.drabenex.xmediator.mediation.vungle.utils

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * One shared instance, so every Vungle log line carries the "NW-VUNGLE" tag.
 */
private val logCategory = Category("NW-VUNGLE")

val Category.Companion.vungle: Category
    get() = logCategory
