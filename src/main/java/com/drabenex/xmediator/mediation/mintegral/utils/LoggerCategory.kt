package com.drabenex.xmediator.mediation.mintegral.utils

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * A single shared instance, so every Mintegral log line uses the same "NW-MINTEGRAL" category,
 * read under both names that the Mintegral files use.
 */
private val logCategory = Category("NW-MINTEGRAL")

val Category.Companion.mintegral: Category
    get() = logCategory

val Category.Companion.Mintegral: Category
    @JvmName("getMintegralCategory")
    get() = logCategory
