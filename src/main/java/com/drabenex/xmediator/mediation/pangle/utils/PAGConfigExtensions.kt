/*
 * Null-tolerant setters for the Pangle config builder that return the builder, so calls still
 * chain.
 */
package com.drabenex.xmediator.mediation.pangle.utils

import com.bytedance.sdk.openadsdk.api.init.PAGConfig

/**
 * Hands a known consent to the config; null (unknown) leaves the SDK's own default.
 */
fun PAGConfig.Builder.setHasUserConsentInternal(hasUserConsent: Boolean?): PAGConfig.Builder =
    apply { hasUserConsent?.let(::setGDPRConsent) }

/**
 * A null leaves the builder's do-not-sell setting untouched; true or false is passed to
 * setDoNotSell.
 */
fun PAGConfig.Builder.setDoNotSellInternal(doNotSell: Boolean?): PAGConfig.Builder =
    apply { doNotSell?.let(::setDoNotSell) }
