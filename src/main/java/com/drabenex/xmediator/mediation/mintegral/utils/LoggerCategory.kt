/*
 * Exposes one shared "NW-MINTEGRAL" logging category as Category.mintegral.
 */
package com.drabenex.xmediator.mediation.mintegral.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("NW-MINTEGRAL")

val Category.Companion.mintegral: Category
    get() = logCategory
