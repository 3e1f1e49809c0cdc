package com.drabenex.xmediator.mediation.unity.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category("NW-UNITY")

/**
 * Lets Unity adapter code log under Category.Unity and Category.unity, tagged "NW-UNITY".
 */
val Category.Companion.Unity: Category get() = logCategory

val Category.Companion.unity: Category
    @JvmName("getUnityCategory")
    get() = logCategory
