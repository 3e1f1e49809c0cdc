package com.drabenex.xmediator.mediation.unity.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("NW-UNITY")

/**
 * Lets Unity adapter code log under Category.unity, tagged "NW-UNITY".
 */
val Category.Companion.unity: Category get() = logCategory
