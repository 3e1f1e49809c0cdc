/*
 * Gives the logger's Category companion one shared category for this network's log lines.
 */
package com.drabenex.xmediator.mediation.facebook.utils

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * One "NW-FACEBOOK" category for every Facebook log line.
 */
private val logCategory = Category("NW-FACEBOOK")

/**
 * Returns the same instance on every read.
 */
val Category.Companion.facebook: Category
    get() = logCategory
