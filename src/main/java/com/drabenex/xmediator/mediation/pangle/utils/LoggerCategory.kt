/*
 * Gives the two Pangle networks separate log categories, each created once and shared by every log
 * call.
 */
package com.drabenex.xmediator.mediation.pangle.utils

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * Kept private, so the tags are reached only through the extension properties below.
 */
private val pangleCategory = Category("NW-PANGLE")
private val pangleBiddingCategory = Category("NW-PANGLE-BIDDING")

/** The waterfall network's log category. */
val Category.Companion.pangle: Category
    get() = pangleCategory

/** The client-side bidding network's log category. */
val Category.Companion.pangleBidding: Category
    get() = pangleBiddingCategory
