package com.drabenex.xmediator.mediation.vungle.utils

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * One "NW-VUNGLE" category, read under both names that the Vungle files use.
 */
private val logCategory = Category("NW-VUNGLE")

val Category.Companion.vungle: Category
    get() = logCategory

val Category.Companion.Vungle: Category
    @JvmName("getVungleCategory")
    get() = logCategory
